/*
 * Reuses DefaultSuggestionSource's request numbering, background load and cancel unchanged; only
 * the service address and the parsing of Baidu's answer differ. Parse errors surface as
 * exceptions, which the inherited loader turns into no delivery.
 */
package com.vs.browser.ui.searchinput.suggestion;

import android.content.Context;
import android.text.TextUtils;

import com.onbibi.browser.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * Suggestions from Baidu's suggestion service (string suggest_url_baidu), used while Baidu is
 * the search engine.
 */
public class BaiduSuggestionSource extends DefaultSuggestionSource {

    public BaiduSuggestionSource(Context context) {
        super(context);
    }

    @Override
    protected int getSuggestUrlResId() {
        return R.string.suggest_url_baidu;
    }

    /**
     * Either the JSON answer ["query", ["word", ...]] or the JSONP answer
     * window.baidu.sug({q:"query",p:false,s:["word", ...]});
     */
    @Override
    protected ArrayList<String> parse(String body) throws JSONException {
        String json = body.trim();
        // A body starting with neither bracket is taken as a JSONP call; one without parentheses
        // makes substring throw, so nothing is delivered.
        if (!json.startsWith("[") && !json.startsWith("{")) {
            // JSONP: the value between the call's parentheses.
            json = json.substring(json.indexOf('(') + 1, json.lastIndexOf(')'));
        }

        Object value = new JSONTokener(json).nextValue();
        JSONArray array;
        if (value instanceof JSONArray) {
            // Index 0 echoes the query, so index 1 holds the word list.
            array = ((JSONArray) value).getJSONArray(1);
        } else if (value instanceof JSONObject) {
            array = ((JSONObject) value).getJSONArray("s");
        } else {
            throw new JSONException("Unexpected answer");
        }

        ArrayList<String> words = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Entries that give an empty string are dropped, so ["ab", ["abc", ""]] yields just
            // ["abc"].
            String word = array.optString(i);
            if (!TextUtils.isEmpty(word)) {
                words.add(word);
            }
        }
        return words;
    }
}
