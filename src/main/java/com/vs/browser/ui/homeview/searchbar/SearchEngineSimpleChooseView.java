/*
 * Builds one inflated row per engine and keeps no state but the listener: setEngines clears and
 * rebuilds every row on each call. Each row's click handler reads mOnChooseListener at tap time,
 * so a listener set after the rows exist still receives their taps.
 */
package com.vs.browser.ui.homeview.searchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.browser.res.R;
import com.vs.browser.dataprovider.searchengine.SearchEngine;
import com.vs.commontools.utils.AssetReader;

import java.util.List;

/**
 * A column of search engines, one row each (icon and name). The current engine is marked with a
 * check. A tap on a row reports that engine's name.
 */
public class SearchEngineSimpleChooseView extends LinearLayout {

    public interface OnChooseListener {
        void onChoose(String engineName);
    }

    private OnChooseListener mOnChooseListener;

    public SearchEngineSimpleChooseView(Context context) {
        this(context, null);
    }

    public SearchEngineSimpleChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.search_engine_list_padding);
        setPadding(0, padding, 0, padding);
    }

    /**
     * Replaces the rows. current is the stored engine name; null marks none.
     */
    public void setEngines(List<SearchEngine> engines, String current) {
        // Earlier rows go even when engines is null, which leaves an empty column.
        removeAllViews();
        if (engines == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final SearchEngine engine : engines) {
            // Inflated without attaching so the row gets this layout's params; the loop adds it at
            // the end.
            View row = inflater.inflate(R.layout.item_search_engine, this, false);
            ImageView icon = row.findViewById(R.id.engine_icon);
            TextView name = row.findViewById(R.id.engine_name);
            View check = row.findViewById(R.id.engine_check);

            String iconPath = engine.getSearchIcon();
            if (iconPath != null && iconPath.startsWith("assets://")) {
                icon.setImageBitmap(AssetReader.readBitmap(getContext(), iconPath.substring(9)));
            }
            name.setText(engine.getName());
            // A null name is never marked, even when current is null too.
            boolean selected = engine.getName() != null && engine.getName().equals(current);
            // INVISIBLE rather than GONE keeps the check's space in every row, marked or not.
            check.setVisibility(selected ? VISIBLE : INVISIBLE);
            row.setSelected(selected);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnChooseListener != null) {
                        mOnChooseListener.onChoose(engine.getName());
                    }
                }
            });
            addView(row);
        }
    }

    public void setOnChooseListener(OnChooseListener listener) {
        mOnChooseListener = listener;
    }
}
