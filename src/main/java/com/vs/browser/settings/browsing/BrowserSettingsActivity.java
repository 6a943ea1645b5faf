/*
 * Builds and runs the browser settings screen, where each row shows one stored preference and lets
 * the user change it. Values are read from two stores, app-level UiSettings and web-engine
 * IWebSettings, and are copied into row views when the screen is created. Row clicks either flip a
 * toggle, open a single-choice dialog, or launch another settings activity. Each change is written
 * back to its store, and many changes also post a numbered EventMessage on the shared EventBus so
 * other screens can react. Colors come from the night-mode flag or the current ThemeInfo.
 */
package com.vs.browser.settings.browsing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.browser.settings.bottombar.BottomSettingActivity;
import com.vs.browser.settings.homepage.HomePageSettingActivity;
import com.vs.browser.settings.useragent.UserAgentActivity;
import com.vs.browser.ui.homeview.searchbar.SearchEngineChooseView;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.DeviceUtils;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * Swipe-back settings activity that acts as the single click listener for all rows and the single
 * checked-change listener for all toggles, dispatching on view id or toggle identity.
 */
public class BrowserSettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code passed to UserAgentActivity and matched again in onActivityResult to refresh
     * the user-agent row.
     */
    private static final int REQUEST_CODE_USER_AGENT = 2;

    /**
     * Starts a new instance from any Context and adds the night-mode flag as a boolean extra under
     * the key "nightMode".
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, BrowserSettingsActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.aa;
    }

    //xml
    private View mRootLayout;
    private View mToolbar;
    private TextView mTitle;
    private View mRootScrollLayout;

    private LinearLayout mGeneralCard;
    private LinearLayout mLayoutCard;
    private LinearLayout mBrowsingCard;

    /**
     * Each row is a layout holding a title TextView plus either a value TextView or a
     * ToggleButton, so every row keeps a layout, title and value or toggle reference.
     */
    private View mHomePageLayout;
    private TextView mHomePageTitle;
    private TextView mHomePageValue;
    private View mSearchEngineLayout;
    private TextView mSearchEngineTitle;
    private TextView mSearchEngineValue;
    private View mFontSizeLayout;
    private TextView mFontSizeTitle;
    private TextView mFontSizeValue;
    private View mUserAgentLayout;
    private TextView mUserAgentTitle;
    private TextView mUserAgentValue;
    private View mTranslateLayout;
    private TextView mTranslateTitle;
    private TextView mTranslateValue;

    private View mLayoutModeLayout;
    private TextView mLayoutModeTitle;
    private TextView mLayoutModeValue;
    private View mAutoHideToolbarLayout;
    private TextView mAutoHideToolbarTitle;
    private ToggleButton mAutoHideToolbarToggle;
    private View mSlideBackLayout;
    private TextView mSlideBackTitle;
    private ToggleButton mSlideBackToggle;
    private View mForceZoomLayout;
    private TextView mForceZoomTitle;
    private ToggleButton mForceZoomToggle;
    private View mPullRefreshLayout;
    private TextView mPullRefreshTitle;
    private ToggleButton mPullRefreshToggle;
    private View mRotationLayout;
    private TextView mRotationTitle;
    private TextView mRotationValue;
    private View mRestoreTabsLayout;
    private TextView mRestoreTabsTitle;
    private ToggleButton mRestoreTabsToggle;
    private View mOpenLinkLayout;
    private TextView mOpenLinkTitle;
    private TextView mOpenLinkValue;

    //data
    private boolean mNightMode = false;
    /**
     * Both stores are fetched once in onCreate and are kept for reads, dialog preselection and
     * write-back for the activity's whole life.
     */
    private UiSettings mAppSettings = null;
    private IWebSettings mWebSettings = null;

    /**
     * Only the search-engine dialog is kept, because its custom view closes it from a callback and
     * onDestroy dismisses it.
     */
    private MaterialDialog mSearchEngineDialog = null;

    /**
     * Order matters: views must be found before the init methods fill them, and listeners are
     * attached only after every toggle has its initial state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppSettings = AppDataProvider.getInstance().getSettings();
        mWebSettings = BrowserCore.getInstance().getSettings();
        // Night mode comes from the app settings, not from the intent extra, and it controls both
        // the screen colors and the theme of every dialog opened here.
        mNightMode = mAppSettings.isNightMode();

        initViews();
        initToolbar();
        initHomePage();
        initSearchEngine();
        initFontSize();
        initUserAgent();
        initTranslate();
        initLayoutMode();
        initAutoHideToolbar();
        initSlideBack();
        initForceZoom();
        initPullRefresh();
        initRotation();
        initRestoreTabs();
        initOpenLink();

        // Listeners are attached after all setChecked calls above, so loading the initial toggle
        // states does not run onCheckedChanged and does not write values back or post events.
        initEvents();
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a search-engine dialog that is still open keeps its window from staying
        // attached to a destroyed activity.
        super.onDestroy();
        if (null != mSearchEngineDialog) {
            mSearchEngineDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every row uses the same child ids for its title and its value or toggle, so those children
     * are found inside each row layout; a lookup on the whole activity would return the first
     * match in the tree.
     */
    private void initViews() {
        mRootLayout = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(android.support.v4.R.id.title);

        mRootScrollLayout = findViewById(R.id.la);

        // The three cards are found under the scroll container so setNightMode can recolor them as
        // a group.
        mGeneralCard = mRootScrollLayout.findViewById(R.id.ci);
        mLayoutCard = mRootScrollLayout.findViewById(R.id.cj);
        mBrowsingCard = mRootScrollLayout.findViewById(R.id.cg);

        mHomePageLayout = findViewById(R.id.mw);
        mHomePageTitle = mHomePageLayout.findViewById(android.support.v4.R.id.title);
        mHomePageValue = mHomePageLayout.findViewById(R.id.qd);
        mSearchEngineLayout = findViewById(R.id.nc);
        mSearchEngineTitle = mSearchEngineLayout.findViewById(android.support.v4.R.id.title);
        mSearchEngineValue = mSearchEngineLayout.findViewById(R.id.qd);
        mFontSizeLayout = findViewById(R.id.mt);
        mFontSizeTitle = mFontSizeLayout.findViewById(android.support.v4.R.id.title);
        mFontSizeValue = mFontSizeLayout.findViewById(R.id.qd);
        mUserAgentLayout = findViewById(R.id.nk);
        mUserAgentTitle = mUserAgentLayout.findViewById(android.support.v4.R.id.title);
        mUserAgentValue = mUserAgentLayout.findViewById(R.id.qd);
        mTranslateLayout = findViewById(R.id.nj);
        mTranslateTitle = mTranslateLayout.findViewById(android.support.v4.R.id.title);
        mTranslateValue = mTranslateLayout.findViewById(R.id.qd);

        mLayoutModeLayout = findViewById(R.id.mz);
        mLayoutModeTitle = mLayoutModeLayout.findViewById(android.support.v4.R.id.title);
        mLayoutModeValue = mLayoutModeLayout.findViewById(R.id.qd);
        mAutoHideToolbarLayout = findViewById(R.id.m_);
        mAutoHideToolbarTitle = mAutoHideToolbarLayout.findViewById(android.support.v4.R.id.title);
        mAutoHideToolbarToggle = mAutoHideToolbarLayout.findViewById(R.id.p7);
        mSlideBackLayout = findViewById(R.id.ne);
        mSlideBackTitle = mSlideBackLayout.findViewById(android.support.v4.R.id.title);
        mSlideBackToggle = mSlideBackLayout.findViewById(R.id.p7);
        mForceZoomLayout = findViewById(R.id.mu);
        mForceZoomTitle = mForceZoomLayout.findViewById(android.support.v4.R.id.title);
        mForceZoomToggle = mForceZoomLayout.findViewById(R.id.p7);
        mPullRefreshLayout = findViewById(R.id.n6);
        mPullRefreshTitle = mPullRefreshLayout.findViewById(android.support.v4.R.id.title);
        mPullRefreshToggle = mPullRefreshLayout.findViewById(R.id.p7);
        mRotationLayout = findViewById(R.id.n_);
        mRotationTitle = mRotationLayout.findViewById(android.support.v4.R.id.title);
        mRotationValue = mRotationLayout.findViewById(R.id.qd);
        mRestoreTabsLayout = findViewById(R.id.n9);
        mRestoreTabsTitle = mRestoreTabsLayout.findViewById(android.support.v4.R.id.title);
        mRestoreTabsToggle = mRestoreTabsLayout.findViewById(R.id.p7);
        mOpenLinkLayout = findViewById(R.id.n2);
        mOpenLinkTitle = mOpenLinkLayout.findViewById(android.support.v4.R.id.title);
        mOpenLinkValue = mOpenLinkLayout.findViewById(R.id.qd);
    }

    /**
     * Tapping the toolbar title closes the screen, so the title also serves as the back control.
     */
    private void initToolbar() {
        mTitle.setText(R.string.h5);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initHomePage() {
        mHomePageTitle.setText(R.string.j0);
    }

    private void initSearchEngine() {
        mSearchEngineTitle.setText(R.string.it);
        // The stored search-engine title is shown as is; showSearchEngineDialog keeps this text in
        // step when the user picks another engine.
        mSearchEngineValue.setText(mAppSettings.getSearchEngine());
    }

    /**
     * Maps the stored font-size index to its label in the resource string array. Any index below
     * zero or past the end falls back to entry 2, so with five labels a stored 7 shows the label
     * at index 2.
     */
    private String getFontSizeString() {
        int fontSize = mWebSettings.getFontSize();
        String[] fontSizeArray = mContext.getResources().getStringArray(R.array.a);
        //无值或值超出返回默认大小
        if (fontSize < 0 || fontSize >= fontSizeArray.length) {
            return fontSizeArray[2];
        }
        return fontSizeArray[fontSize];
    }

    private void initFontSize() {
        mFontSizeTitle.setText(R.string.ht);
        mFontSizeValue.setText(getFontSizeString());
    }

    private void initUserAgent() {
        mUserAgentTitle.setText(R.string.je);
        mUserAgentValue.setText(getUserAgentString());
    }

    private void initTranslate() {
        mTranslateTitle.setText(R.string.j8);
        mTranslateValue.setText(getTranslateLanguage());
    }

    private void initLayoutMode() {
        mLayoutModeTitle.setText(R.string.i2);
    }

    /**
     * setChecked runs here before initEvents adds the listener, so the first load does not trigger
     * a save or an event.
     */
    private void initAutoHideToolbar() {
        mAutoHideToolbarTitle.setText(R.string.j3);
        mAutoHideToolbarToggle.setChecked(mAppSettings.isAutoHideToolbar());
    }

    private void initSlideBack() {
        mSlideBackTitle.setText(R.string.j2);
        mSlideBackToggle.setChecked(mAppSettings.isSlideBack());
        // On tablets the slide-back row is hidden. Its toggle is still loaded and wired, but the
        // user cannot reach it.
        if (DeviceUtils.isTablet()) {
            mSlideBackLayout.setVisibility(View.GONE);
        }
    }

    private void initForceZoom() {
        mForceZoomTitle.setText(R.string.hz);
        mForceZoomToggle.setChecked(mWebSettings.isForceZoom());
    }

    private void initPullRefresh() {
        mPullRefreshTitle.setText(R.string.ie);
        mPullRefreshToggle.setChecked(mWebSettings.isPullRefresh());
    }

    /**
     * Shows the label for the stored rotation index. When the index is at or past the array length
     * the value text is left unchanged rather than falling back to a default.
     */
    private void initRotation() {
        mRotationTitle.setText(R.string.ik);
        String[] rotationArray = mContext.getResources().getStringArray(R.array.i);
        int rotation = mAppSettings.getRotation();
        if (rotation < rotationArray.length) {
            mRotationValue.setText(rotationArray[rotation]);
        }
    }

    private void initRestoreTabs() {
        mRestoreTabsTitle.setText(R.string.ig);
        mRestoreTabsToggle.setChecked(mAppSettings.isRestoreTabOnStart());
    }

    private void initOpenLink() {
        mOpenLinkTitle.setText(R.string.i9);
        String[] openLinkArray = mContext.getResources().getStringArray(R.array.h);
        int openLink = mWebSettings.getOpenLink();
        // An index at or past the array length is shown as entry 0, and showOpenLinkDialog clamps
        // the preselection the same way.
        if(openLink >= openLinkArray.length){
            openLink = 0;
        }
        mOpenLinkValue.setText(openLinkArray[openLink]);
    }

    /**
     * Rows that hold toggles get a click listener and a checked-change listener, so a tap anywhere
     * on the row and a tap on the toggle both reach onCheckedChanged.
     */
    private void initEvents() {
        mHomePageLayout.setOnClickListener(this);
        mSearchEngineLayout.setOnClickListener(this);
        mFontSizeLayout.setOnClickListener(this);
        mUserAgentLayout.setOnClickListener(this);
        mTranslateLayout.setOnClickListener(this);

        mLayoutModeLayout.setOnClickListener(this);
        mAutoHideToolbarLayout.setOnClickListener(this);
        mAutoHideToolbarToggle.setOnCheckedChangeListener(this);
        mSlideBackLayout.setOnClickListener(this);
        mSlideBackToggle.setOnCheckedChangeListener(this);
        mForceZoomLayout.setOnClickListener(this);
        mForceZoomToggle.setOnCheckedChangeListener(this);
        mPullRefreshLayout.setOnClickListener(this);
        mPullRefreshToggle.setOnCheckedChangeListener(this);
        mRotationLayout.setOnClickListener(this);
        mRestoreTabsLayout.setOnClickListener(this);
        mRestoreTabsToggle.setOnCheckedChangeListener(this);
        mOpenLinkLayout.setOnClickListener(this);
    }

    private void resetDefaultSettings() {
        initHomePage();
        initSearchEngine();
        initFontSize();
        initUserAgent();
        initTranslate();
        initAutoHideToolbar();
        initSlideBack();
        initForceZoom();
        initPullRefresh();
        initRotation();
        EventBus.getInstance().post(new EventMessage(258, mAppSettings.getRotation()));
        initRestoreTabs();
        initOpenLink();
    }

    /**
     * Finds the display name for the stored translate language tag. Two resource arrays run in
     * parallel: one holds tags and one holds labels at the same index. The matched tag's index
     * picks the label.
     */
    private String getTranslateLanguage() {
        try {
            String[] translateLanArray = mContext.getResources().getStringArray(R.array.d);
            String[] translateLanValueArray = mContext.getResources().getStringArray(R.array.c);
            String currentLanguageTag = mAppSettings.getTransLanguage();

            // If no tag matches, index 1 is used. For example, a stored tag that is not in the
            // value array shows the label at index 1.
            int defaultIndex = 1;
            for (int i = 0; i < translateLanValueArray.length; i++) {
                if (currentLanguageTag.equals(translateLanValueArray[i])) {
                    defaultIndex = i;
                    break;
                }
            }
            // If the label array is shorter than the chosen index, or if any exception occurs
            // (such as equals on a null stored tag), the method falls through to the fixed
            // "English" text.
            if (defaultIndex < translateLanArray.length) {
                return translateLanArray[defaultIndex];
            }
        } catch (Exception e) {

        }
        return "English";
    }

    /**
     * Turns the stored user-agent index into its label. Any index outside the array shows entry 0.
     */
    private String getUserAgentString() {

        int userAgentIndex = mWebSettings.getUserAgent();
        String[] userAgentArray = mContext.getResources().getStringArray(R.array.l);
        //无值或值超出返回默认UA
        if (userAgentIndex < 0 || userAgentIndex >= userAgentArray.length) {
            return userAgentArray[0];
        }
        return userAgentArray[userAgentIndex];
    }

    /**
     * Single-choice dialog over the font-size labels. The stored index is passed straight through
     * as the preselected item without the range check used by getFontSizeString.
     */
    private void showFontSizeDialog() {
        final String[] fontSizeArray = mContext.getResources().getStringArray(R.array.a);
        new MaterialDialog.Builder(BrowserSettingsActivity.this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.be)
                .items(fontSizeArray)
                .itemsCallbackSingleChoice(mWebSettings.getFontSize(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The chosen position is saved as the new font-size index, and the row
                        // text is updated to match. No event is posted for this setting.
                        mFontSizeValue.setText(fontSizeArray[position]);
                        mWebSettings.setFontSize(position);
                        return true;
                    }
                })
                .show();
    }

    private void showUADialog() {
        final String[] userAgentArray = mContext.getResources().getStringArray(R.array.l);
        int defaultIndex = mWebSettings.getUserAgent();
        if (defaultIndex < 0 || defaultIndex >= userAgentArray.length) {
            defaultIndex = 0;
        }
        new MaterialDialog.Builder(BrowserSettingsActivity.this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.be)
                .items(userAgentArray)
                .itemsCallbackSingleChoice(defaultIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        mUserAgentValue.setText(userAgentArray[position]);
                        mWebSettings.setUserAgent(position);
                        return true;
                    }
                })
                .show();
    }

    /**
     * Same tag-to-index lookup as getTranslateLanguage, with index 1 as the fallback, but done
     * without the try block so it can preselect the matching row in the dialog.
     */
    private void showTranslateDialog() {
        final String[] translateLanArray = mContext.getResources().getStringArray(R.array.d);
        final String[] translateLanValueArray = mContext.getResources().getStringArray(R.array.c);
        String currentLanguageTag = mAppSettings.getTransLanguage();

        int defaultIndex = 1;
        for (int i = 0; i < translateLanValueArray.length; i++) {
            if (currentLanguageTag.equals(translateLanValueArray[i])) {
                defaultIndex = i;
                break;
            }
        }
        new MaterialDialog.Builder(BrowserSettingsActivity.this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.be)
                .items(translateLanArray)
                .itemsCallbackSingleChoice(defaultIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        mTranslateValue.setText(translateLanArray[position]);
                        // The stored value is the tag at the chosen position, not the label shown,
                        // so the two arrays must stay the same length and in the same order.
                        mAppSettings.setTransLanguage(translateLanValueArray[position]);
                        return true;
                    }
                })
                .show();
    }

    /**
     * The stored rotation is captured once, when the dialog opens, and each selection is compared
     * against that captured value.
     */
    private void showRotationDialog() {
        final String[] rotationArray = mContext.getResources().getStringArray(R.array.i);
        final int currentRotation = mAppSettings.getRotation();

        new MaterialDialog.Builder(BrowserSettingsActivity.this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.ik)
                .negativeText(R.string.be)
                .items(rotationArray)
                .itemsCallbackSingleChoice(currentRotation, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Only a real change is saved, shown, and posted as event 258 with the new
                        // index. Picking the current rotation again does nothing.
                        if (currentRotation != position) {
                            mAppSettings.setRotation(position);
                            mRotationValue.setText(text);
                            EventBus.getInstance().post(new EventMessage(258, position));
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * Open-link choice dialog. The stored index is clamped to 0 when it is past the array, so a
     * stale value still preselects a valid item.
     */
    private void showOpenLinkDialog() {
        final String[] openLinkArray = mContext.getResources().getStringArray(R.array.h);
        int openLinkIndex = mWebSettings.getOpenLink();
        if(openLinkIndex >= openLinkArray.length){
            openLinkIndex = 0;
        }
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.i9)
                .negativeText(R.string.be)
                .items(openLinkArray)
                .itemsCallbackSingleChoice(openLinkIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The comparison reads the store each time, so after one change a later
                        // pick of the same position is skipped.
                        if (position != mWebSettings.getOpenLink()) {
                            mWebSettings.setOpenLink(position);
                            mOpenLinkValue.setText(text);
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * Shows the engines from SearchEngineManager in a custom chooser view inside a cancelable
     * dialog, whose reference is kept in mSearchEngineDialog.
     */
    private void showSearchEngineDialog() {
        final SearchEngineManager searchEngineManager = AppDataProvider.getInstance().getSearchEngineManager();

        SearchEngineChooseView chooseView = new SearchEngineChooseView(mContext);
        chooseView.setSearchEngineData(searchEngineManager.getEngines());
        chooseView.setOnChooseListener(new SearchEngineChooseView.OnChooseListener() {

            @Override
            public void onChoose(String engineTitle) {
                // A choice saves the engine title, updates the row, and posts event 260. It then
                // closes the dialog through the field, which is assigned below before the user can
                // make a choice.
                mAppSettings.setSearchEngine(engineTitle);
                mSearchEngineValue.setText(engineTitle);
                //通知搜索引擎已更改
                EventBus.getInstance().post(new EventMessage(260));
                if (mSearchEngineDialog != null) {
                    mSearchEngineDialog.dismiss();
                }
            }
        });

        mSearchEngineDialog = new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .customView(chooseView, false)
                .cancelable(true)
                .show();
    }

    /**
     * Colors the screen in one of three ways: night colors; default light colors when there is no
     * theme, the default theme, or a user-added theme; or colors taken from the current ThemeInfo.
     */
    private void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarUtils.setStatusBarMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootScrollLayout.setBackgroundResource(R.color.b9);
            int cardBgColor = ContextCompat.getColor(mContext, R.color.ac);
            mGeneralCard.setBackgroundColor(cardBgColor);
            mLayoutCard.setBackgroundColor(cardBgColor);
            mBrowsingCard.setBackgroundColor(cardBgColor);
            // In night mode each row's background is cleared, so only the card color shows behind
            // the rows.
            mSearchEngineLayout.setBackground(null);
            mFontSizeLayout.setBackground(null);
            mUserAgentLayout.setBackground(null);
            mHomePageLayout.setBackground(null);
            mTranslateLayout.setBackground(null);

            mLayoutModeLayout.setBackground(null);
            mAutoHideToolbarLayout.setBackground(null);
            mSlideBackLayout.setBackground(null);
            mForceZoomLayout.setBackground(null);
            mPullRefreshLayout.setBackground(null);
            mRotationLayout.setBackground(null);
            mRestoreTabsLayout.setBackground(null);
            mOpenLinkLayout.setBackground(null);
        } else {
            ThemeInfo currentTheme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            // A null current theme is treated like the default theme, so the light colors are
            // applied and no ThemeInfo getter is called.
            if (currentTheme == null || currentTheme.isDefault() || currentTheme.getUserAdd()) {
                StatusBarUtils.setStatusBarMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cy);
                mRootScrollLayout.setBackgroundResource(R.color.b8);
                int cardBgColor = ContextCompat.getColor(mContext, R.color.ee);
                mGeneralCard.setBackgroundColor(cardBgColor);
                mLayoutCard.setBackgroundColor(cardBgColor);
                mBrowsingCard.setBackgroundColor(cardBgColor);
            } else {
                // For other themes the status bar, toolbar and scroll background come from the
                // theme, and the row backgrounds are cleared as in night mode.
                int cardBgColor = ContextCompat.getColor(mContext, R.color.ed);
                mGeneralCard.setBackgroundColor(cardBgColor);
                mLayoutCard.setBackgroundColor(cardBgColor);
                mBrowsingCard.setBackgroundColor(cardBgColor);
                StatusBarUtils.setStatusBarColor(this, false, currentTheme.getStatusBarColor());
                mToolbar.setBackgroundColor(currentTheme.getToolbarColor());
                mRootScrollLayout.setBackground(currentTheme.getThemeDrawable(mContext));
                mSearchEngineLayout.setBackground(null);
                mFontSizeLayout.setBackground(null);
                mUserAgentLayout.setBackground(null);
                mHomePageLayout.setBackground(null);
                mTranslateLayout.setBackground(null);

                mLayoutModeLayout.setBackground(null);
                mAutoHideToolbarLayout.setBackground(null);
                mSlideBackLayout.setBackground(null);
                mForceZoomLayout.setBackground(null);
                mPullRefreshLayout.setBackground(null);
                mRotationLayout.setBackground(null);
                mRestoreTabsLayout.setBackground(null);
                mOpenLinkLayout.setBackground(null);

                int textColor = currentTheme.getDefaultTextColor();
                // A text color of 0 means the theme gives none, so the existing text colors are
                // kept. Any other value is applied to all text under the root layout.
                if (textColor != 0) {
                    ViewUtils.setTextColor(mRootLayout, textColor);
                }
            }
        }
    }

    /**
     * Routes row clicks by view id. Rows that hold toggles only flip the toggle, so
     * onCheckedChanged stays the single place where toggle settings are saved and events are
     * posted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mw:
                HomePageSettingActivity.startActivity(BrowserSettingsActivity.this, mNightMode);
                break;
            case R.id.nc:
                showSearchEngineDialog();
                break;
            case R.id.mt:
                showFontSizeDialog();
                break;
            case R.id.nk:
                // The user-agent row opens its own screen for a result instead of showUADialog,
                // and onActivityResult then refreshes this row's text.
                UserAgentActivity.startActivity(BrowserSettingsActivity.this, mNightMode, REQUEST_CODE_USER_AGENT);
                break;
            case R.id.nj:
                showTranslateDialog();
                break;
            case R.id.mk:
                DownloadManagerUtils.openSettings(this, mNightMode);
                break;
            case R.id.mz:
                BottomSettingActivity.startActivity(BrowserSettingsActivity.this, mNightMode);
                break;
            case R.id.m_:
                mAutoHideToolbarToggle.setChecked(!mAutoHideToolbarToggle.isChecked());
                break;
            case R.id.ne:
                mSlideBackToggle.setChecked(!mSlideBackToggle.isChecked());
                break;
            case R.id.mu:
                mForceZoomToggle.setChecked(!mForceZoomToggle.isChecked());
                break;
            case R.id.n6:
                mPullRefreshToggle.setChecked(!mPullRefreshToggle.isChecked());
                break;
            case R.id.n_:
                showRotationDialog();
                break;
            case R.id.n9:
                mRestoreTabsToggle.setChecked(!mRestoreTabsToggle.isChecked());
                break;
            case R.id.n2:
                showOpenLinkDialog();
                break;
        }
    }

    /**
     * Saves each toggle to its store: auto-hide toolbar, slide-back and restore-tabs go to
     * UiSettings; force-zoom and pull-refresh go to IWebSettings. Every toggle except restore-tabs
     * also posts its own numbered event.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mAutoHideToolbarToggle) {
            mAppSettings.setAutoHideToolbar(isChecked);
            //通知自动隐藏工具栏设置已更改
            EventBus.getInstance().post(new EventMessage(256));
        } else if (buttonView == mSlideBackToggle) {
            mAppSettings.setSlideBack(isChecked);
            EventBus.getInstance().post(new EventMessage(263));
        } else if (buttonView == mRestoreTabsToggle) {
            mAppSettings.setRestoreTabOnStart(isChecked);
        } else if (buttonView == mForceZoomToggle) {
            mWebSettings.setForceZoom(isChecked);
            EventBus.getInstance().post(new EventMessage(265));
        } else if (buttonView == mPullRefreshToggle) {
            mWebSettings.setPullRefresh(isChecked);
            //通知下拉刷新设置已更改
            EventBus.getInstance().post(new EventMessage(272));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row is reloaded from IWebSettings only when the user-agent screen reports RESULT_OK;
        // other results leave the old text in place.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_USER_AGENT) {
            //重新设置ua显示
            initUserAgent();
        }
    }
}
