/*
 * Wraps the engine rows in a scroll view and fills them from the stored settings:
 * setSearchEngineData reads the stored engine name on each call and passes it on with the list, so
 * the mark follows the setting at that moment.
 */
package com.vs.browser.ui.homeview.searchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngine;

import java.util.List;

/**
 * The engine list of the settings dialog: the same rows as SearchEngineSimpleChooseView, scrolling
 * when they do not fit, with the stored engine marked.
 */
public class SearchEngineChooseView extends ScrollView {

    public interface OnChooseListener {
        void onChoose(String engineName);
    }

    private SearchEngineSimpleChooseView mEngineList;

    public SearchEngineChooseView(Context context) {
        this(context, null);
    }

    public SearchEngineChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEngineList = new SearchEngineSimpleChooseView(context);
        addView(mEngineList);
    }

    public void setSearchEngineData(List<SearchEngine> engines) {
        mEngineList.setEngines(engines, AppDataProvider.getInstance().getSettings().getSearchEngine());
    }

    /**
     * The row view has its own listener type, so this adapts one to the other; a null listener is
     * passed on as null, and row taps then report nothing.
     */
    public void setOnChooseListener(final OnChooseListener listener) {
        mEngineList.setOnChooseListener(listener == null ? null : new SearchEngineSimpleChooseView.OnChooseListener() {
            @Override
            public void onChoose(String engineName) {
                listener.onChoose(engineName);
            }
        });
    }
}
