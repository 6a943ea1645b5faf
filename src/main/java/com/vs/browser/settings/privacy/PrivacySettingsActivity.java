/*
 * Android settings screen that shows privacy switches, each bound to a stored setting, plus one
 * row that opens a multi-choice dialog for wiping browsing data. onCreate fetches the web-engine
 * settings and the app UI settings, binds the views, seeds each toggle from its current setting,
 * then attaches listeners and finally applies night-mode or theme colors. Tapping a row only flips
 * its toggle, and the toggle's checked-change callback writes the value back, so row taps and
 * direct toggle taps share one save path. The clear-data dialog is static and takes any Context,
 * remembers its last selection in UiSettings, and runs cleaner calls for each chosen index.
 */
package com.vs.browser.settings.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.apis.BrowserDataCleaner;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * One instance serves as both the click listener for every row and the checked-change listener for
 * every toggle, and branches on which view fired.
 */
public class PrivacySettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read once in onCreate from the "nightMode" extra, false when absent, and used only to pick
     * colors.
     */
    private boolean mNightMode;

    private View mSaveFormLayout;
    private TextView mSaveFormTitle;
    private ToggleButton mSaveFormToggle;

    private View mAcceptCookiesLayout;
    private TextView mAcceptCookiesTitle;
    private ToggleButton mAcceptCookiesToggle;

    private View mSavePasswordLayout;
    private TextView mSavePasswordTitle;
    private ToggleButton mSavePasswordToggle;

    private View mDoNotTrackLayout;
    private TextView mDoNotTrackTitle;
    private ToggleButton mDoNotTrackToggle;

    private View mClearDataLayout;
    private TextView mClearDataTitle;
    private TextView mClearDataValue;

    private View mExitClearLayout;
    private TextView mExitClearTitle;
    private ToggleButton mExitClearToggle;

    private TextView mTitle;
    private LinearLayout mGeneralCard;
    private LinearLayout mBrowsingCard;
    private View mToolbar;
    private View mRootView;

    /**
     * Engine-level switches for form data, cookies, passwords and Do Not Track.
     */
    private IWebSettings mWebSettings;
    /**
     * App-level store for the clear-on-exit flag, the night-mode flag the dialog reads and the
     * dialog's saved selection.
     */
    private UiSettings mAppSettings;

    /**
     * The extra key here must match the one read in onCreate, or the screen always opens in day
     * colors.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, PrivacySettingsActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ar;
    }

    @Override
    public void onClick(View v) {
        // Rows never write settings themselves: setChecked on a toggle whose state changes fires
        // onCheckedChanged, which persists it. The clear-data row has no toggle and opens the
        // dialog instead.
        switch (v.getId()) {
            case R.id.na:
                mSaveFormToggle.setChecked(!mSaveFormToggle.isChecked());
                break;

            case R.id.m4:
                mAcceptCookiesToggle.setChecked(!mAcceptCookiesToggle.isChecked());
                break;

            case R.id.nb:
                mSavePasswordToggle.setChecked(!mSavePasswordToggle.isChecked());
                break;

            case R.id.mg:
                mDoNotTrackToggle.setChecked(!mDoNotTrackToggle.isChecked());
                break;

            case R.id.md:
                showClearDataDialog(PrivacySettingsActivity.this, mAppSettings);
                break;
            case R.id.me:
                mExitClearToggle.setChecked(!mExitClearToggle.isChecked());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Matches by object identity against the bound toggles, so only those five buttons have
        // any effect; the exit-clear toggle goes to app settings, the rest to the web engine.
        if (buttonView == mSaveFormToggle) {
            mWebSettings.setSaveFormData(isChecked);
        } else if (buttonView == mAcceptCookiesToggle) {
            mWebSettings.setAcceptCookies(isChecked);
        } else if (buttonView == mSavePasswordToggle) {
            mWebSettings.setRememberPasswords(isChecked);
        } else if (buttonView == mDoNotTrackToggle) {
            mWebSettings.setDoNotTrack(isChecked);
        } else if (buttonView == mExitClearToggle) {
            mAppSettings.setClearHistoryOnExit(isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both settings objects must be set before the init methods below, which read from them.
        mAppSettings = AppDataProvider.getInstance().getSettings();

        mWebSettings = BrowserCore.getInstance().getSettings();

        Intent intent = getIntent();
        mNightMode = intent.getBooleanExtra("nightMode", false);
        // initViews must run first, since every later step uses the fields it fills.
        initViews();
        initToolbar();

        // Toggles are seeded here, before initEvents attaches listeners, so setting the initial
        // checked state does not call onCheckedChanged and write the same values back.
        initSaveFormData();
        initAcceptCookies();
        initSavePassword();
        initDoNotTrack();
        initClearData();
        initExitClear();
        initEvents();
        // Runs last because it recolors views that must already be bound.
        setNightMode(mNightMode);
    }

    private void initSaveFormData() {
        mSaveFormTitle.setText(R.string.io);
        mSaveFormToggle.setChecked(mWebSettings.isSaveFormData());
    }

    private void initAcceptCookies() {
        mAcceptCookiesTitle.setText(R.string.go);
        mAcceptCookiesToggle.setChecked(mWebSettings.isAcceptCookies());
    }

    private void initSavePassword() {
        mSavePasswordTitle.setText(R.string.ip);
        mSavePasswordToggle.setChecked(mWebSettings.isRememberPasswords());
    }

    private void initDoNotTrack() {
        mDoNotTrackTitle.setText(R.string.hi);
        mDoNotTrackToggle.setChecked(mWebSettings.isDoNotTrack());
    }

    /**
     * Only the title is set; this row has no toggle and acts through onClick.
     */
    private void initClearData() {
        mClearDataTitle.setText(R.string.hd);
    }

    private void initExitClear() {
        mExitClearTitle.setText(R.string.h8);
        mExitClearToggle.setChecked(mAppSettings.isClearHistoryOnExit());
    }

    /**
     * The toolbar title doubles as a back control and closes the screen on tap.
     */
    private void initToolbar() {
        mTitle.setText(R.string.id);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every row reuses the child ids title and p7 for its label and toggle, so each child is
     * looked up inside its own row layout; the activity-wide lookup by title is used only for the
     * toolbar title.
     */
    private void initViews() {
        mRootView = findViewById(R.id.kt);

        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(R.id.title);
        mGeneralCard = mRootView.findViewById(R.id.ci);
        mBrowsingCard = mRootView.findViewById(R.id.cg);

        mSaveFormLayout = findViewById(R.id.na);
        mSaveFormTitle = mSaveFormLayout.findViewById(R.id.title);
        mSaveFormToggle = mSaveFormLayout.findViewById(R.id.p7);

        mAcceptCookiesLayout = findViewById(R.id.m4);
        mAcceptCookiesTitle = mAcceptCookiesLayout.findViewById(R.id.title);
        mAcceptCookiesToggle = mAcceptCookiesLayout.findViewById(R.id.p7);

        mSavePasswordLayout = findViewById(R.id.nb);
        mSavePasswordTitle = mSavePasswordLayout.findViewById(R.id.title);
        mSavePasswordToggle = mSavePasswordLayout.findViewById(R.id.p7);

        mDoNotTrackLayout = findViewById(R.id.mg);
        mDoNotTrackTitle = mDoNotTrackLayout.findViewById(R.id.title);
        mDoNotTrackToggle = mDoNotTrackLayout.findViewById(R.id.p7);

        mClearDataLayout = findViewById(R.id.md);
        mClearDataTitle = mClearDataLayout.findViewById(R.id.title);
        mClearDataValue = mClearDataLayout.findViewById(R.id.qd);

        mExitClearLayout = findViewById(R.id.me);
        mExitClearTitle = mExitClearLayout.findViewById(R.id.title);
        mExitClearToggle = mExitClearLayout.findViewById(R.id.p7);
    }

    private void initEvents() {
        mSaveFormLayout.setOnClickListener(this);
        mSaveFormToggle.setOnCheckedChangeListener(this);
        mAcceptCookiesLayout.setOnClickListener(this);
        mAcceptCookiesToggle.setOnCheckedChangeListener(this);
        mSavePasswordLayout.setOnClickListener(this);
        mSavePasswordToggle.setOnCheckedChangeListener(this);
        mDoNotTrackLayout.setOnClickListener(this);
        mDoNotTrackToggle.setOnCheckedChangeListener(this);
        mClearDataLayout.setOnClickListener(this);
        mExitClearLayout.setOnClickListener(this);
        mExitClearToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Three branches: night colors; a custom theme (non-null, not default, not user-added)
     * supplying status bar, toolbar and background; otherwise the default day colors.
     */
    private void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarUtils.setStatusBarMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootView.setBackgroundResource(R.color.b9);
            int cardColor = ContextCompat.getColor(mContext, R.color.ac);
            mGeneralCard.setBackgroundColor(cardColor);
            mBrowsingCard.setBackgroundColor(cardColor);
            // Row backgrounds are cleared so the card color set just above shows through; the
            // default day branch leaves row backgrounds as laid out.
            mSaveFormLayout.setBackground(null);
            mAcceptCookiesLayout.setBackground(null);
            mSavePasswordLayout.setBackground(null);
            mDoNotTrackLayout.setBackground(null);
            mClearDataLayout.setBackground(null);
            mExitClearLayout.setBackground(null);
        } else {
            ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            // A theme that is missing, default or user-added falls through to the day colors in
            // the else branch.
            if (theme != null && !theme.isDefault() && !theme.getUserAdd()) {
                StatusBarUtils.setStatusBarColor(this, false, theme.getStatusBarColor());
                mToolbar.setBackgroundColor(theme.getToolbarColor());
                mRootView.setBackground(theme.getThemeDrawable(mContext));

                int cardColor = ContextCompat.getColor(mContext, R.color.ed);
                mGeneralCard.setBackgroundColor(cardColor);
                mBrowsingCard.setBackgroundColor(cardColor);
                mSaveFormLayout.setBackground(null);
                mAcceptCookiesLayout.setBackground(null);
                mSavePasswordLayout.setBackground(null);
                mDoNotTrackLayout.setBackground(null);
                mClearDataLayout.setBackground(null);
                mExitClearLayout.setBackground(null);
                int textColor = theme.getDefaultTextColor();
                // A text color of 0 skips recoloring and keeps the layout's own text colors; any
                // other value is applied to text under the root view.
                if (textColor != 0) {
                    ViewUtils.setTextColor(mRootView, textColor);
                }
            } else {
                StatusBarUtils.setStatusBarMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cy);
                mRootView.setBackgroundResource(R.color.b8);

                int cardColor = ContextCompat.getColor(mContext, R.color.ee);
                mGeneralCard.setBackgroundColor(cardColor);
                mBrowsingCard.setBackgroundColor(cardColor);
            }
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
     * Does nothing unless the context is an Activity that is not finishing, so a dialog is never
     * built for a closing window or a non-Activity context. The dialog theme comes from
     * settings.isNightMode, not from the caller's night flag.
     */
    public static void showClearDataDialog(Context context, UiSettings settings) {

        if (context instanceof Activity && !((Activity) context).isFinishing()) {

            final BrowserDataCleaner cleaner = BrowserCore.getInstance().getDataCleaner();

            // Item order fixes the index meaning used in the positive-button handler, so
            // reordering this array requires reordering the index checks to match.
            final String[] items = {
                    context.getString(R.string.h9),
                    context.getString(R.string.hc),
                    context.getString(R.string.h6),
                    context.getString(R.string.ha),
                    context.getString(R.string.hb),
                    context.getString(R.string.h7)
            };

            // Previous choices are passed as the initial checked indices.
            final Integer[] savedSelects = settings.getClearDataSelects();

            new MaterialDialog.Builder(context).theme(settings.isNightMode() ? Theme.DARK : Theme.LIGHT).title(R.string.hd).items(items).positiveText(R.string.bk).negativeText(R.string.be).itemsCallbackMultiChoice(savedSelects, new MaterialDialog.ListCallbackMultiChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                    // Does no work; the selection is read in the button callback below through
                    // getSelectedIndices.
                    return false;
                }
            }).onAny(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Only the positive button acts; any other button closes the dialog with
                    // nothing saved or cleared.
                    if (which == DialogAction.POSITIVE) {
                        Integer[] selects = dialog.getSelectedIndices();
                        if (selects != null) {
                            // The selection is saved before clearing so the next open checks the
                            // same items. An empty array is saved too, and then the loop clears
                            // nothing.
                            settings.setClearDataSelects(selects);
                            // Each selected index clears its own kind of data
                            for (int i = 0; i < selects.length; ++i) {
                                // Indices run in the order returned, for example a selection of 0
                                // and 2 calls clearHistory and then clearCache. A repeated index
                                // would run its clearing twice.
                                if (selects[i] == 0) {
                                    cleaner.clearHistory();
                                } else if (selects[i] == 1) {
                                    // Index 1 clears the app's own search history, not anything in
                                    // the web engine.
                                    AppDataProvider.getInstance().getSearchHistory().clear();
                                } else if (selects[i] == 2) {
                                    cleaner.clearCache();
                                } else if (selects[i] == 3) {
                                    // Index 3 clears web storage and empties the bookmark
                                    // database.
                                    cleaner.clearWebStorage();
                                    BookmarkDatabase.getInstance().clearAll();
                                    // On API 24 and above index 3 also clears the cache, which
                                    // index 2 clears on every version.
                                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                        cleaner.clearCache();
                                    }
                                } else if (selects[i] == 4) {
                                    // Index 4 clears form data, saved passwords and HTTP auth,
                                    // then asks the current tab to clear its data.
                                    cleaner.clearFormData();
                                    cleaner.clearPasswords();
                                    cleaner.clearHttpAuth();
                                    // Failures in the tab lookup or clearData are swallowed so the
                                    // remaining selected indices are still processed.
                                    try {
                                        TabModelSelector model = BrowserCore.getInstance().getTabModel();
                                        // Either the tab model or its current tab may be null, and
                                        // then the tab step is skipped.
                                        if (model != null) {
                                            Tab tab = model.getCurrentTab();
                                            if (tab != null) {
                                                tab.clearData();
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                } else if (selects[i] == 5) {
                                    // Index 5 removes all cookies through the core's cookie
                                    // manager.
                                    BrowserCore.getInstance().getCookieManager().removeAllCookies();
                                }
                            }

                        }
                    }
                }
            }).show();
        }
    }
}
