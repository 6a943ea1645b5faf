/*
 * Supplies the browser's themes, holding in memory the list read once from the app database at
 * construction and seeding the database from a bundled asset when it has none. getCurrentTheme
 * looks up the name stored in the UI settings among those themes. The save methods write only to
 * the database, so the list returned by getThemes and searched by findTheme leaves out themes
 * saved after construction.
 */
package com.vs.browser.dataprovider.theme;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vs.browser.database.AppDataManager;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.AssetReader;

import java.util.ArrayList;
import java.util.List;

public class ThemeProviderImpl implements ThemeProvider{

	private ArrayList<ThemeInfo> themes;
	
	public ThemeProviderImpl(Context context , AppDataManager manager) {
		try {
			// A failure here is only logged and can leave themes null, in which case findTheme
			// returns null for every name.
			themes = (ArrayList<ThemeInfo>) manager.getThemeInfos();
			if(themes == null || themes.isEmpty()){
				String data = readThemeFile(context);
				themes = (ArrayList<ThemeInfo>) JSON.parseArray(data, ThemeInfo.class);
				manager.addThemeInfos(themes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String readThemeFile(Context context){
		return AssetReader.read(context, "theme/theme.dat");
	}
	
	@Override
	public ThemeInfo getCurrentTheme() {
		String name = AppDataProvider.getInstance().getSettings().getTheme();
		ThemeInfo theme = findTheme(name);
		// An unknown or empty stored name yields a new ThemeInfo carrying only the default name;
		// it is not added to themes.
		if(theme == null){
			theme = new ThemeInfo();
			theme.setName(ThemeInfo.DEFAULT_NAME);
		}
		
		return theme;
	}

	public ThemeInfo findTheme(String themeName) {
		if(TextUtils.isEmpty(themeName) || themes == null){
			return null;
		}
		
		for(ThemeInfo theme : themes){
			if(themeName.equals(theme.getName())){
				return theme;
			}
		}
		
		return null;
	}

	@Override
	public void saveTheme(ThemeInfo themeInfo) {
		AppDataProvider.getInstance().getDataManager().addThemeInfo(themeInfo);
	}

	@Override
	public void saveThemes(List<ThemeInfo> themes) {
		AppDataProvider.getInstance().getDataManager().addThemeInfos(themes);
	}

	@Override
	public ArrayList<ThemeInfo> getThemes() {
		return themes;
	}

}
