/*
 * Builds the top of the home page from the stored settings. It reads the logo setting and the
 * chosen search engine at construction, and again through update() and refresh(). A tap on the
 * search box asks the delegate to open the search overlay. A tap on the engine icon opens a popup
 * chooser; a choice there is written to the settings, the icon is reloaded, and the delegate is
 * told. mEnginePopup holds at most one open chooser, and release() dismisses it and drops the
 * delegate.
 */
package com.vs.browser.ui.homeview.searchbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pure.browser.res.R;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngine;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.commontools.utils.AssetReader;
import com.vs.commontools.utils.DensityUtil;

import java.util.List;

/**
 * Top of the home page: the logo (when the home page logo setting is on) and a search box. A tap
 * on the box opens the search overlay; a tap on the engine icon opens the engine chooser.
 */
public class SearchBar extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private BrowserDelegate mDelegate;
    private ImageView mLogoView;
    private View mSearchBox;
    private TextView mHintView;
    private ImageView mEngineIcon;
    private PopupWindow mEnginePopup;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        // The layout is inflated into this view itself. update() and refresh() run here so that
        // the logo and icon match the settings before the bar is first shown.
        LayoutInflater.from(context).inflate(R.layout.view_search_bar, this);
        mLogoView = findViewById(R.id.home_logo);
        mSearchBox = findViewById(R.id.search_box);
        mHintView = findViewById(R.id.search_hint);
        mEngineIcon = findViewById(R.id.search_engine_icon);
        mSearchBox.setOnClickListener(this);
        mEngineIcon.setOnClickListener(this);
        update();
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchBox) {
            if (mDelegate != null) {
                // Without a delegate the tap on the search box does nothing.
                mDelegate.showSearchInputView("");
            }
        } else if (v == mEngineIcon) {
            showEngineChooser();
        }
    }

    /**
     * Shows or hides the logo per the home page logo setting.
     */
    public void update() {
        boolean showLogo = AppDataProvider.getInstance().getSettings().isHomePageLogo();
        mLogoView.setVisibility(showLogo ? VISIBLE : GONE);
    }

    /**
     * Shows the icon of the stored search engine. An unknown engine leaves the icon as it is.
     */
    public void refresh() {
        String engineName = AppDataProvider.getInstance().getSettings().getSearchEngine();
        SearchEngine engine = AppDataProvider.getInstance().getSearchEngineManager().findEngine(engineName);
        if (engine != null) {
            String iconPath = engine.getSearchIcon();
            if (iconPath != null && iconPath.startsWith("assets://")) {
                mEngineIcon.setImageBitmap(AssetReader.readBitmap(mContext, iconPath.substring(9)));
            }
        }
    }

    /**
     * The chosen engine is stored first, so the icon and the delegate read the new one.
     */
    private void showEngineChooser() {
        SearchEngineManager manager = AppDataProvider.getInstance().getSearchEngineManager();
        List<SearchEngine> engines = manager.getEngines();
        // With no engines there is nothing to choose, so no popup opens.
        if (engines == null || engines.isEmpty()) {
            return;
        }
        // Any chooser already open is dismissed first, so at most one exists at a time.
        dismissEnginePopup();

        SearchEngineSimpleChooseView chooseView = new SearchEngineSimpleChooseView(mContext);
        // The chooser gets the stored engine name along with the list.
        chooseView.setEngines(engines, AppDataProvider.getInstance().getSettings().getSearchEngine());
        chooseView.setOnChooseListener(new SearchEngineSimpleChooseView.OnChooseListener() {
            @Override
            public void onChoose(String engineName) {
                AppDataProvider.getInstance().getSettings().setSearchEngine(engineName);
                refresh();
                // The popup is dismissed before the delegate is told, so the delegate's work
                // happens with the chooser already closed.
                dismissEnginePopup();
                if (mDelegate != null) {
                    mDelegate.onSearchEngineChanged();
                }
            }
        });

        // The popup is half the screen wide and focusable. It has a background and is
        // outside-touchable, so a tap outside dismisses it.
        mEnginePopup = new PopupWindow(chooseView, DensityUtil.getScreenWidth(mContext) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mEnginePopup.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.search_engine_popup_bg));
        mEnginePopup.setOutsideTouchable(true);
        mEnginePopup.showAsDropDown(mEngineIcon);
    }

    private void dismissEnginePopup() {
        if (mEnginePopup != null) {
            mEnginePopup.dismiss();
            mEnginePopup = null;
        }
    }

    /**
     * Dropping the delegate stops later taps from reaching the browser screen after the home page
     * is released.
     */
    public void release() {
        dismissEnginePopup();
        mDelegate = null;
    }

    public void setDelegate(BrowserDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * The search box look: night, a custom theme (translucent) or the default day look.
     */
    public void updateStyle(boolean nightMode, boolean customTheme) {
        // Night mode is checked first, so it wins over a custom theme when both are set.
        if (nightMode) {
            mSearchBox.setBackgroundResource(R.drawable.as);
        } else if (customTheme) {
            mSearchBox.setBackgroundResource(R.drawable.at);
        } else {
            mSearchBox.setBackgroundResource(R.drawable.ar);
        }
    }

    public void setTextColor(int textColor) {
        mHintView.setTextColor(textColor);
    }
}
