/*
 * Persists the browser's UI preferences in a private SharedPreferences file named "uisettings",
 * and each getter supplies its own default when its key is absent. All setters share one Editor
 * and call apply, so writes reach disk asynchronously but are read back at once through the same
 * preferences. checkVersion compares the stored version code with the running app's and keeps the
 * result in versionState, which isFreshInstall reads. Until checkVersion runs, the state stays at
 * regular use and isFreshInstall returns false.
 */
package com.vs.browser.dataprovider.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vs.browser.database.ResourceIds;
import com.vs.browser.database.ThemeInfo;
import com.vs.commontools.utils.AppInfoUtils;

import java.util.Locale;
import java.util.StringTokenizer;

public class UiSettingsImpl implements UiSettings{
	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;

	private final Context context;
	private int versionState = 3;//1:全新安装 2:版本升级 3:常规使用

	public UiSettingsImpl(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("uisettings" , Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	@Override
	public int getBottombarMode(){
		return prefs.getInt("bottombar_mode", 0);
	}
	
	@Override
	public void setBottombarMode(int mode){
		editor.putInt("bottombar_mode", mode).apply();
	}

	@Override
	public String getSearchEngine() {
		if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())){
		}
		String engine = prefs.getString("search", "Onbibi");


		// A stored "YouTube" or "Amazon" is never handed back as the engine; callers get the
		// default instead.
		if("YouTube".equals(engine) || "Amazon".equals(engine)){
			return "Onbibi";
		}

		return engine;
	}

	@Override
	public void setSearchEngine(String searchEngine) {
		editor.putString("search" , searchEngine).apply();
	}


	@Override
	public void setCardMostVisit(boolean visible) {
		editor.putBoolean("card_most_visit", visible).apply();
	}

	@Override
	public void setFullscreen(boolean fullscreen) {
		editor.putBoolean("fullscreen", fullscreen).apply();
	}
	
	@Override
	public void setClearHistoryOnExit(boolean clearOnExit) {
		editor.putBoolean("clear_history_exit", clearOnExit).apply();
	}

	@Override
	public void setClearDataSelects(Integer[] selects) {
		// A null or empty array leaves the stored selection unchanged, so getClearDataSelects
		// keeps returning the previous or default selection.
		if(selects == null || selects.length <= 0){
			return;
		}

		// Each value is followed by a comma, e.g. {0, 2} is stored as "0,2,"; a null element is
		// written as "null", which later fails to parse and makes getClearDataSelects fall back to
		// {0,1,2}.
		StringBuilder builder = new StringBuilder();
		for(Integer select : selects){
			builder.append(select).append(',') ;
		}

		editor.putString("clear_data_selects" , builder.toString()).apply();
	}

	@Override
	public boolean isFreshInstall() {
		return versionState == 1;
	}

	@Override
	public boolean isAutoHideToolbar() {
		return prefs.getBoolean("auto_hide_toolbar", true);
	}

	@Override
	public boolean isSlideBack() {
		return prefs.getBoolean("slide_back", true);
	}

	@Override
	public int getRotation() {
		int rotation = prefs.getInt("rotation", 0);
		// Only 0, 1 and 2 are accepted; any other stored value reads back as 0.
		if(rotation < 0 || rotation > 2){
			rotation = 0;
		}
		return rotation;
	}

	@Override
	public boolean isHomePageLogo() {
		return prefs.getBoolean("home_page_logo", false);
	}

	@Override
	public boolean isCardMostVisit() {
		return prefs.getBoolean("card_most_visit", true);
	}

	@Override
	public String getTransLanguage() {
		// resolveLanguage runs on every call, even when a language is stored, because the default
		// argument is evaluated first.
		return prefs.getString("trans_language", resolveLanguage());
	}

	/**
	 * Returns the default locale's language code when it appears in the language_code string array
	 * resource; otherwise, or if the lookup throws, it returns "en".
	 */
	private String resolveLanguage(){
		try{
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String[] codes =  context.getResources().getStringArray(ResourceIds.Arrays.language_code);
			for(String code : codes){
				if(language.equals(code)){
					return language;
				}
			}
		}catch (Exception e){

		}
		return "en";
	}

	@Override
	public void setRotation(int rotation) {
		editor.putInt("rotation", rotation).apply();
	}

	@Override
	public void setTransLanguage(String targetLanguageCode) {
		editor.putString("trans_language", targetLanguageCode).apply();
	}

	@Override
	public void setSlideBack(boolean slideBack) {
		editor.putBoolean("slide_back", slideBack).apply();
	}

	@Override
	public void setHomePageLogo(boolean homePageLogo) {
		editor.putBoolean("home_page_logo", homePageLogo).apply();
	}

	@Override
	public void setRestoreTabOnStart(boolean restoreTabOnStart) {
		editor.putBoolean("restore_tab_on_start", restoreTabOnStart).apply();
	}
	@Override
	public boolean isBottombarVisible(){
		int mode = getBottombarMode();
		// Modes 3, 4 and 5 hide the bottom bar; every other value, including the default 0, shows
		// it.
		return !(mode == 3 || mode == 4 || mode == 5);
	}

	@Override
	public boolean isUseThemeColor() {
		return prefs.getBoolean("use_theme_color", false);
	}

	@Override
	public String getTheme() {
		return prefs.getString("theme", ThemeInfo.DEFAULT_NAME);
	}
	@Override
	public void setTheme(String theme) {
		editor.putString("theme", theme).apply();
	}
	
	@Override
	public void setAutoHideToolbar(boolean autoHideToolbar) {
		editor.putBoolean("auto_hide_toolbar", autoHideToolbar).apply();
	}

	@Override
	public boolean isClearHistoryOnExit() {
		return prefs.getBoolean("clear_history_exit", false);
	}

	@Override
	public Integer[] getClearDataSelects() {
		Integer[] selects;
		String result = prefs.getString("clear_data_selects", "");

		if(TextUtils.isEmpty(result)){
			selects = new Integer[]{0,1,2};
			return selects;
		}

		try{
			// StringTokenizer skips the empty piece after the trailing comma, so "0,2," yields two
			// tokens.
			StringTokenizer token = new StringTokenizer(result, ",");
			int count = token.countTokens();
			if(count > 0){
				selects = new Integer[count];
				for(int i = 0; i < count; i++){
					selects[i] = Integer.parseInt(token.nextToken());
				}
			}else{
				selects = new Integer[]{0,1,2};
			}
		}catch (Exception e){
			// One non-numeric token discards the whole stored list in favour of {0,1,2}.
			selects = new Integer[]{0,1,2};
		}

		return selects;
	}

	@Override
	public boolean isFullscreen() {
		return prefs.getBoolean("fullscreen", false);
	}

	@Override
	public void setNightMode(boolean nightMode) {
		editor.putBoolean("night_mode", nightMode).apply();
	}

	@Override
	public boolean isRestoreTabOnStart() {
		return prefs.getBoolean("restore_tab_on_start", true);
	}

	@Override
	public boolean isNightMode() {
		return prefs.getBoolean("night_mode", false);
	}

	@Override
	public void clearAll() {
		// This also removes "last_version_code", so the next checkVersion treats the app as
		// freshly installed.
		editor.clear().apply();
	}

	@Override
	public void checkVersion() {
		int lastVersion = prefs.getInt("last_version_code", -1);
		if(lastVersion == -1){
			//新安装
			versionState = 1;
			int newVersion = AppInfoUtils.getVersionCode(context);
			editor.putInt("last_version_code", newVersion).apply();
		}else{
			int newVersion = AppInfoUtils.getVersionCode(context);
			// E.g. stored 5 and current 7 sets state 2 and records 7; an equal or lower current
			// code, as after a downgrade, sets state 3 and keeps the stored value.
			if(newVersion > lastVersion){
				//版本升级
				versionState = 2;
				editor.putInt("last_version_code", newVersion).apply();
			}else{
				versionState = 3;
			}
		}
	}
}
