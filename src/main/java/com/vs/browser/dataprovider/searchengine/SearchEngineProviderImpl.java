/*
 * Loads search engines from a JSON asset chosen by the device language, then finds engines by
 * exact name and turns a query into a search URL. The constructor parses the asset once into
 * engineConfig; buildSearchUrl relies on findEngine and falls back to a fixed search address when
 * no usable engine is found. A parse failure is only logged and leaves engineConfig null, so every
 * lookup then returns null and every URL uses the fallback.
 */
package com.vs.browser.dataprovider.searchengine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vs.commontools.utils.AppInfoUtils;
import com.vs.commontools.utils.AssetReader;

import java.util.List;

public class SearchEngineProviderImpl implements SearchEngineManager {

	/**
	 * Null when the asset could not be read or parsed; hasEngines and getEngines guard against
	 * that.
	 */
	private SearchEngineBean engineConfig;
	private Context context;

	public SearchEngineProviderImpl(Context context){
		this.context = context;
		try{
			engineConfig = JSON.parseObject(resolveEngineFile(), SearchEngineBean.class);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private boolean hasEngines(){
		return engineConfig != null && engineConfig.getEngines() != null && !engineConfig.getEngines().isEmpty();
	}

	private String resolveEngineFile(){
		String file;

		if(AppInfoUtils.isEnglish(context)){
			file = "search/searchengines.json";
		}else{
			file = "search/searchengines_cn.json";
		}

		return AssetReader.read(context, file);
	}
	@Override
	public SearchEngine findEngine(String searchEngineName) {
		// Matching is exact and case-sensitive, and when names repeat the first engine in the list
		// wins.
		if(TextUtils.isEmpty(searchEngineName) || !hasEngines()){
			return null;
		}

		for(SearchEngine engine : engineConfig.getEngines()){
			if(searchEngineName.equals(engine.getName())){
				return engine;
			}
		}

		return null;
	}

	@Override
	public String buildSearchUrl(String searchEngineName, String input) {
		String url;
		SearchEngine engine = findEngine(searchEngineName);
		// Every "{searchTerms}" placeholder is replaced, e.g. "...?q={searchTerms}" with input "a
		// b" gives "...?q=a%20b".
		if(engine != null && !TextUtils.isEmpty(engine.getSearchUri())){
			// The input is encoded, so "&", "+" and "#" reach the engine as typed.
			url = engine.getSearchUri().replace("{searchTerms}", Uri.encode(input));
		}else{
			url = "https://findwell.example/search?q=" + Uri.encode(input);
		}
		return url;
	}

	@Override
	public List<SearchEngine> getEngines() {
		// Returns null when parsing failed, so callers must check before iterating.
		return engineConfig != null ? engineConfig.getEngines() : null;
	}
}
