/*
 * Builds the settings hub: one row per settings category plus a restore-defaults entry, each
 * opening its own screen or action on click. onCreate first fetches the UiSettings and
 * IWebSettings singletons and reads the night-mode flag. It then looks up the views, fills the row
 * titles, registers click handlers and finally applies colours through setNightMode. The
 * night-mode flag is passed on to each sub-screen and to the restore dialog. The ad-block count is
 * re-read after the ad-block screen returns RESULT_OK and after a restore, and the default-browser
 * toggle is refreshed on every resume.
 */
package com.vs.browser.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.browser.settings.about.AboutActivity;
import com.vs.browser.settings.adblock.AdblockSettingsActivity;
import com.vs.browser.settings.advenced.AdvancedSettingsActivity;
import com.vs.browser.settings.browsing.BrowserSettingsActivity;
import com.vs.browser.settings.defaultbrowser.DefaultBrowserHelper;
import com.vs.browser.settings.privacy.PrivacySettingsActivity;
import com.vs.commontools.utils.AppInfoUtils;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class CategorySettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private TextView mAdblockTitle;
    private TextView mAdblockValue;
    private TextView mAboutTitle;
    private TextView mAboutValue;
    private TextView mSetDefaultBrowserTitle;
    private TextView mBrowserTitle;
    private TextView mBrowserValue;
    private TextView mDownloadTitle;
    private TextView mDownloadValue;
    private TextView mPrivacyTitle;
    private TextView mPrivacyValue;
    private TextView mAdvancedTitle;
    private TextView mAdvancedValue;

    /**
     * Display only: initDefaultBrowserTitle disables it and onResume sets its checked state;
     * changes go through the row's click handler instead.
     */
    private ToggleButton mSetDefaultBrowserToggle;
    /**
     * UI settings from AppDataProvider; supplies the night-mode flag and is wiped by clearAll on
     * restore.
     */
    private UiSettings mAppSettings;
    private TextView mTitle;
    private TextView mRestoreSettingsTitle;

    private View mRootLayout;
    private View mToolbar;
    private LinearLayout mGeneralCard;
    private LinearLayout mRestoreCard;
    private View mSetDefaultBrowserLayout;
    private View mBrowserLayout;
    private View mDownloadLayout;
    private View mAdblockLayout;
    private View mPrivacyLayout;
    private View mAdvancedLayout;
    private View mAboutLayout;

    /**
     * Browser-core settings; source of the ad-block count and cleared on restore.
     */
    private IWebSettings mWebSettings;

    /**
     * Identifies the ad-block screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_ADBLOCK = 1;

    /**
     * Read once in onCreate and not re-read afterwards, so the colours, sub-screens and dialog
     * keep the value the activity started with.
     */
    private boolean mNightMode;

    /**
     * Uses a plain startActivity, so no result comes back to the caller.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CategorySettingsActivity.class);
        context.startActivity(intent);
    }

    private void initAbout() {
        mAboutTitle.setText(R.string.gn);
        String version = AppInfoUtils.getVersionName(mContext);
        mAboutValue.setText(version);
    }

    private void initAdblock() {
        mAdblockTitle.setText(R.string.gq);
        long adBlockCount = mWebSettings.getAdBlockCount();
        try {
            // Fills the count into the string's format; a count of 42, for example, is substituted
            // as 42. If the format specifiers do not fit a long, String.format throws and the
            // catch leaves the value text unchanged.
            mAdblockValue.setText(String.format(mContext.getString(R.string.gz), adBlockCount));
        } catch (Exception e) {}
    }

    private void initAdvancedSettings() {
        mAdvancedTitle.setText(R.string.h2);
    }

    private void initBrowserSettings() {
        mBrowserTitle.setText(R.string.h5);
    }

    private void initDefaultBrowserTitle() {
        mSetDefaultBrowserTitle.setText(R.string.iu);
        mSetDefaultBrowserToggle.setEnabled(false);
    }

    private void initDefaultBrowserValue() {
        boolean isDefaultBrowser = DefaultBrowserHelper.isThisAppDefaultBrowser(mContext);
        mSetDefaultBrowserToggle.setChecked(isDefaultBrowser);
    }

    private void initDownloadSettings() {
        mDownloadTitle.setText(R.string.dh);
    }

    /**
     * Every row shares this activity as listener and onClick tells them apart by view id, so each
     * row id used in initViews needs a matching case there.
     */
    private void initEvents() {
        mSetDefaultBrowserLayout.setOnClickListener(this);
        mBrowserLayout.setOnClickListener(this);
        mDownloadLayout.setOnClickListener(this);
        mAdblockLayout.setOnClickListener(this);
        mPrivacyLayout.setOnClickListener(this);
        mAdvancedLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);

        mRestoreSettingsTitle.setOnClickListener(this);
    }

    private void initPrivacySettings() {
        mPrivacyTitle.setText(R.string.id);
    }

    private void initToolbar() {
        mTitle.setText(R.string.jg);
        // The title doubles as a back control.
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each row is looked up first and its children are found inside it, because all rows reuse the
     * same child ids. An activity-wide findViewById returns only the first match in the hierarchy,
     * which the toolbar title lookup relies on.
     */
    private void initViews() {
        mRootLayout = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(android.support.v4.R.id.title);
        mGeneralCard = mRootLayout.findViewById(R.id.ci);
        mRestoreCard = mRootLayout.findViewById(R.id.cl);

        mSetDefaultBrowserLayout = findViewById(R.id.nd);
        mSetDefaultBrowserTitle = mSetDefaultBrowserLayout.findViewById(android.support.v4.R.id.title);
        mSetDefaultBrowserToggle = mSetDefaultBrowserLayout.findViewById(R.id.p7);

        mBrowserLayout = findViewById(R.id.mc);
        mBrowserTitle = mBrowserLayout.findViewById(android.support.v4.R.id.title);
        mBrowserValue = mBrowserLayout.findViewById(R.id.qd);

        mDownloadLayout = findViewById(R.id.mo);
        mDownloadTitle = mDownloadLayout.findViewById(android.support.v4.R.id.title);
        mDownloadValue = mDownloadLayout.findViewById(R.id.qd);

        mAdblockLayout = findViewById(R.id.m8);
        mAdblockTitle = mAdblockLayout.findViewById(android.support.v4.R.id.title);
        mAdblockValue = mAdblockLayout.findViewById(R.id.qd);

        mPrivacyLayout = findViewById(R.id.n5);
        mPrivacyTitle = mPrivacyLayout.findViewById(android.support.v4.R.id.title);
        mPrivacyValue = mPrivacyLayout.findViewById(R.id.qd);

        mAdvancedLayout = findViewById(R.id.m9);
        mAdvancedTitle = mAdvancedLayout.findViewById(android.support.v4.R.id.title);
        mAdvancedValue = mAdvancedLayout.findViewById(R.id.qd);

        mAboutLayout = findViewById(R.id.m3);
        mAboutTitle = mAboutLayout.findViewById(android.support.v4.R.id.title);
        mAboutValue = mAboutLayout.findViewById(R.id.qd);

        mRestoreSettingsTitle = findViewById(R.id.n8);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ab;
    }

    /**
     * Only the ad-block count is re-read, as the other rows show fixed titles; colours and the
     * night-mode flag are left as they were.
     */
    private void resetDefaultSettings() {
        initAdblock();
    }

    /**
     * Picks one of three looks: night, a non-default theme not added by the user, or the default
     * light style. The first two clear every row background so the card colour shows through; the
     * default branch leaves row backgrounds as the layout defines them.
     */
    private void setNightMode(boolean nightMode) {
        // 改变状态栏地图标和文本颜色
        if (nightMode) {

            StatusBarUtils.setStatusBarMode(this, true);

            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootLayout.setBackgroundResource(R.color.b9);

            int cardBgColor = ContextCompat.getColor(mContext, R.color.ac);
            mGeneralCard.setBackgroundColor(cardBgColor);
            mRestoreCard.setBackgroundColor(cardBgColor);

            mSetDefaultBrowserLayout.setBackground(null);
            mBrowserLayout.setBackground(null);
            mAdblockLayout.setBackground(null);
            mDownloadLayout.setBackground(null);
            mPrivacyLayout.setBackground(null);
            mAboutLayout.setBackground(null);
            mAdvancedLayout.setBackground(null);
        } else {
            ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            // A null theme, the default theme or a user-added theme all fall through to the plain
            // light style.
            if (null != theme && !theme.isDefault()&& !theme.getUserAdd()) {
                int cardBgColor = ContextCompat.getColor(mContext, R.color.ed);
                mGeneralCard.setBackgroundColor(cardBgColor);
                mRestoreCard.setBackgroundColor(cardBgColor);

                StatusBarUtils.setStatusBarColor(this, false,
                        theme.getStatusBarColor());

                mToolbar.setBackgroundColor(theme.getToolbarColor());
                mRootLayout.setBackground(theme.getThemeDrawable(mContext));

                mSetDefaultBrowserLayout.setBackground(null);
                mBrowserLayout.setBackground(null);
                mAdblockLayout.setBackground(null);
                mDownloadLayout.setBackground(null);
                mPrivacyLayout.setBackground(null);
                mAboutLayout.setBackground(null);
                mAdvancedLayout.setBackground(null);
                int defaultTextColor = theme.getDefaultTextColor();
                // A text colour of 0 is treated as unset and leaves the layout's text colours in
                // place.
                if (0 != defaultTextColor) {
                    ViewUtils.setTextColor(mRootLayout, defaultTextColor);
                }
            } else {
                StatusBarUtils.setStatusBarMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cy);
                mRootLayout.setBackgroundResource(R.color.b8);

                int cardBgColor = ContextCompat.getColor(mContext, R.color.ee);
                mGeneralCard.setBackgroundColor(cardBgColor);
                mRestoreCard.setBackgroundColor(cardBgColor);
            }
        }
    }

    /**
     * The dialog theme follows mNightMode. onAny fires for every button, so the check below makes
     * any press other than positive do nothing.
     */
    private void showRestoreSettingsDialog() {
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.ij)
                .content(R.string.ii)
                .negativeText(R.string.be)
                .positiveText(R.string.bm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // Clears browser-core settings, UI settings and the AppSettings
                            // singleton, then refreshes the ad-block row and confirms with a
                            // Snackbar anchored to the restore entry.
                            mWebSettings.clear();
                            mAppSettings.clearAll();
                            AppSettings.getInstance().reset();
                            resetDefaultSettings();
                            Snackbar.make(mRestoreSettingsTitle, R.string.if_rr1, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return from the ad-block screen leaves the shown count as it was.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_ADBLOCK == requestCode) {
            // 更新广告过滤统计数
            initAdblock();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mSetDefaultBrowserToggle) {
            // 设置默认浏览器开关
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nd:
                // 设置默认浏览器
                if (DefaultBrowserHelper.containsDefaultBrowser(mContext)) {
                    if (DefaultBrowserHelper.isThisAppDefaultBrowser(mContext)) {
                        DefaultBrowserHelper.openAppDetailsSettings(this,
                                getPackageName());
                    } else {
                        DefaultBrowserHelper.openAppDetailsSettings(this,
                                DefaultBrowserHelper.getDefaultBrowserPackage(mContext));
                    }
                } else {
                    DefaultBrowserHelper.openDefaultBrowserChooser(this);
                    DefaultBrowserHelper.launchDefaultBrowserPageDelayed(this);
                }
                break;

            case R.id.mc:
                // 浏览器设置
                BrowserSettingsActivity.startActivity(this, mNightMode);
                break;

            case R.id.mo:
                // 下载设置
                DownloadManagerUtils.openSettings(this, mNightMode);
                break;

            case R.id.m8:
                // 广告过滤设置
                Intent intent = new Intent(this, AdblockSettingsActivity.class);
                // Night mode is passed under the key nightMode, which the receiving screen must
                // read with the same name.
                intent.putExtra("nightMode", mNightMode);
                // Started for a result so onActivityResult can refresh the count when it returns.
                startActivityForResult(intent, REQUEST_CODE_ADBLOCK);
                break;

            case R.id.n5:
                // 隐私设置
                PrivacySettingsActivity.startActivity(this, mNightMode);
                break;

            case R.id.m9:
                // 高级设置
                AdvancedSettingsActivity.startActivity(this, mNightMode);
                break;

            case R.id.m3:
                // 关于
                AboutActivity.startActivity(this, mNightMode);
                break;
            case R.id.n8:
                // 还原设置
                showRestoreSettingsDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both settings singletons and mNightMode must be set before the init methods, since
        // initAdblock reads mWebSettings and setNightMode reads mNightMode.
        mAppSettings = AppDataProvider.getInstance().getSettings();
        mWebSettings = BrowserCore.getInstance().getSettings();
        mNightMode = mAppSettings.isNightMode();
        // initViews must run before any init method that writes to the views; setNightMode runs
        // last so its colours override the layout's.
        initViews();
        initToolbar();
        // The toggle's checked state is set in onResume instead, which runs after onCreate.
        initDefaultBrowserTitle();

        initBrowserSettings();
        initDownloadSettings();
        initAdblock();
        initPrivacySettings();
        initAdvancedSettings();
        initAbout();
        initEvents();
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the default browser each time the screen returns, so a change made in the
        // system settings opened from onClick shows up.
        initDefaultBrowserValue();
    }
}
