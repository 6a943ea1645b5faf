/*
 * Looks up per-site resource records in the app database, filling the table once from a bundled
 * JSON asset when it is empty at construction. Lookups normalize the address with
 * StringUtils.normalize and query the data manager with the result.
 */
package com.vs.browser.dataprovider.websiteres;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vs.browser.database.AppDataManager;
import com.vs.browser.database.WebsiteRes;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.AssetReader;
import com.vs.commontools.utils.StringUtils;

import java.util.ArrayList;

public class WebsiteResProviderImpl implements WebsiteResProvider{
	private Context context;
	
	public WebsiteResProviderImpl(Context context){
		this.context = context;
		try{
			AppDataManager manager = AppDataProvider.getInstance().getDataManager();
			// Seeding happens only while the table is empty, so later constructions with data
			// present skip the asset; a parse or insert failure is only logged.
			if(manager.isWebsiteResEmpty()){
				ArrayList<WebsiteRes> list = (ArrayList<WebsiteRes>) JSON.parseArray(readWebsiteResFile(), WebsiteRes.class);
				manager.addWebsiteRes(list);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private String readWebsiteResFile(){
		return AssetReader.read(context, "website/websiteRes");
	}
	
	@Override
	public WebsiteRes getWebsiteRes(String address) {
		// Empty input, a failed normalization or a failed query all return null instead of
		// throwing.
		try{
			if(TextUtils.isEmpty(address)){
				return null;
			}

			String host = StringUtils.normalize(address);
			return AppDataProvider.getInstance().getDataManager().findWebsiteRes(host);
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}
}
