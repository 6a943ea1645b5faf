/*
 * Manages the browser's saved website entries through the data manager of the shared
 * AppDataProvider, whose database holds the list. getWebsites reads from the database. Only when
 * the database is empty and the settings report a fresh install does it seed the database from a
 * JSON asset chosen by device language. The other methods pass straight through to the data
 * manager.
 */
package com.vs.browser.dataprovider.website;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.vs.browser.database.AppDataManager;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.AppInfoUtils;
import com.vs.commontools.utils.AssetReader;

import java.util.ArrayList;
import java.util.List;

public class WebsiteProviderImpl implements WebsiteProvider{
	private Context context;
	
	public WebsiteProviderImpl(Context context) {
		this.context = context;
	}

	private String readWebsiteFile(){
		String file;
		if(AppInfoUtils.isEnglish(context)){
			file = "website/websiteEN";
		}else{
			file = "website/websiteZH";
		}

		return AssetReader.read(context, file);
	}
	
	@Override
	public ArrayList<Website> getWebsites() {
		
		AppDataManager manager = AppDataProvider.getInstance().getDataManager();
		ArrayList<Website> websites = manager.getWebsites();
		// On a run that is not a fresh install, an empty database is not seeded and the manager's
		// empty list or null is returned unchanged. The fresh-install check depends on
		// checkVersion having run earlier.
		if(websites == null || websites.isEmpty()){
			try {
				if(AppDataProvider.getInstance().getSettings().isFreshInstall()){
					// A parse or insert failure is only logged, and the value the manager returned
					// is kept.
					websites = (ArrayList<Website>) JSON.parseArray(readWebsiteFile(), Website.class);
					manager.addWebsites(websites);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return websites;
	}

	@Override
	public void saveWebsite(Website newWebsite) {
		AppDataProvider.getInstance().getDataManager().addWebsite(newWebsite);
	}
	
	@Override
	public void saveWebsites(List<Website> websites) {
		AppDataProvider.getInstance().getDataManager().updateWebsites(websites);
	}
	

	@Override
	public boolean containsWebsite(String url) {
	 return AppDataProvider.getInstance().getDataManager().hasWebsite(url);
	}

	@Override
	public int getMaxWebsiteSort() {
		return AppDataProvider.getInstance().getDataManager().getMaxWebsiteSort();
	}
	
	@Override
	public void deleteWebsite(Website w){
	 AppDataProvider.getInstance().getDataManager().deleteWebsite(w);	
	}
}
