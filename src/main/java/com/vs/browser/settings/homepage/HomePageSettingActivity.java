/*
 * Provides a home-page settings screen with three rows: a logo toggle, a most-visited toggle and a
 * home page URL row. onCreate reads the night-mode flag, finds the views, fills each row from
 * stored settings, attaches listeners and only then applies colors. The two toggles write to
 * AppDataProvider settings and post an EventBus message, while the home page URL is stored in
 * BrowserCore's web settings. The URL row opens a two-choice dialog, and its second choice opens
 * an input dialog that saves only a URL that passes validation.
 */
package com.vs.browser.settings.homepage;

import android.content.Context;
import android.content.Intent;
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
import com.vs.browser.core.impl.nativepage.NativePageRegistry;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.UrlUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * 首页设置
 */
public class HomePageSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout mGeneralCard;
    private View mRootView;
    private View mToolbar;
    private TextView mTitle;

    private View mHomePageLogoLayout;
    private TextView mHomePageLogoTitle;
    private ToggleButton mHomePageLogoToggle;

    private View mMostVisitLayout;
    private TextView mMostVisitTitle;
    private ToggleButton mMostVisitToggle;

    private View mCustomHomePageLayout;
    private TextView mCustomHomePageTitle;
    private TextView mCustomHomePageValue;

    /**
     * Read once from the launch intent, and used for both the screen colors and the dialog theme.
     */
    private boolean mNightMode;

    /**
     * onCreate reads the flag back from the "nightMode" extra and uses false when it is absent.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, HomePageSettingActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.an;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        initViews();
        initHomePageLogo();
        initMostVisit();
        initCustomHomePage();
        // Listeners are attached only after the toggles got their stored state, so the initial
        // setChecked calls neither write settings nor post events.
        initEvents();
        // Colors are applied last because setNightMode uses views that initViews looked up.
        setNightMode(mNightMode);
    }

    private void initViews() {
        mRootView = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(android.support.v4.R.id.title);
        mTitle.setText(R.string.j0);

        mGeneralCard = mRootView.findViewById(R.id.ci);
        mHomePageLogoLayout = findViewById(R.id.mx);
        // The rows share child ids, so each title and toggle is looked up inside its own row
        // layout rather than from the activity.
        mHomePageLogoTitle = mHomePageLogoLayout.findViewById(android.support.v4.R.id.title);
        mHomePageLogoToggle = mHomePageLogoLayout.findViewById(R.id.p7);
        mMostVisitLayout = findViewById(R.id.n1);
        mMostVisitTitle = mMostVisitLayout.findViewById(android.support.v4.R.id.title);
        mMostVisitToggle = mMostVisitLayout.findViewById(R.id.p7);
        mCustomHomePageLayout = findViewById(R.id.mf);
        mCustomHomePageTitle = mCustomHomePageLayout.findViewById(android.support.v4.R.id.title);
        mCustomHomePageValue = mCustomHomePageLayout.findViewById(R.id.qd);
    }

    private void initHomePageLogo() {
        mHomePageLogoTitle.setText(R.string.j1);
        mHomePageLogoToggle.setChecked(AppDataProvider.getInstance().getSettings().isHomePageLogo());
    }

    private void initMostVisit() {
        mMostVisitTitle.setText(R.string.em);
        mMostVisitToggle.setChecked(AppDataProvider.getInstance().getSettings().isCardMostVisit());
    }

    private void initCustomHomePage() {
        mCustomHomePageTitle.setText(R.string.hf);

        String homePage = BrowserCore.getInstance().getSettings().getHomepageUrl();
        // The internal new-tab URL is shown as a readable label, and any other stored URL is shown
        // as is. This method runs again after each change to refresh the row.
        if (NativePageRegistry.NEW_TAB_URL.equals(homePage)) {
            homePage = getString(R.string.hh);
        }
        mCustomHomePageValue.setText(homePage);
    }

    private void initEvents() {
        mTitle.setOnClickListener(this);
        mHomePageLogoLayout.setOnClickListener(this);
        mHomePageLogoToggle.setOnCheckedChangeListener(this);
        mMostVisitLayout.setOnClickListener(this);
        mMostVisitToggle.setOnCheckedChangeListener(this);
        mCustomHomePageLayout.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In both branches the setting is written before the event is posted. Changes from other
        // buttons are ignored.
        if (buttonView == mHomePageLogoToggle) {
            AppDataProvider.getInstance().getSettings().setHomePageLogo(isChecked);
            EventBus.getInstance().post(new EventMessage(273));
        } else if (buttonView == mMostVisitToggle) {
            AppDataProvider.getInstance().getSettings().setCardMostVisit(isChecked);
            EventBus.getInstance().post(new EventMessage(262));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        } else if (v == mHomePageLogoLayout) {
            // Tapping a row only flips its toggle, and the resulting onCheckedChanged call does
            // the saving and posting, so the two paths share one place.
            mHomePageLogoToggle.setChecked(!mHomePageLogoToggle.isChecked());
        } else if (v == mMostVisitLayout) {
            mMostVisitToggle.setChecked(!mMostVisitToggle.isChecked());
        } else if (v == mCustomHomePageLayout) {
            showCustomHomePageDialog();
        }
    }

    private void showCustomHomePageDialog() {
        IWebSettings settings = BrowserCore.getInstance().getSettings();
        String currentHomePage = settings.getHomepageUrl();

        // The item order matters: index 0 means the new-tab page and index 1 means a custom URL,
        // and both defaultIndex and onSelection rely on it.
        CharSequence[] items = new CharSequence[]{getString(R.string.hh), getString(R.string.hg)};

        // Preselects index 0 when the stored URL is the new-tab URL and index 1 for any other
        // stored URL.
        int defaultIndex;
        if (NativePageRegistry.NEW_TAB_URL.equals(currentHomePage)) {
            defaultIndex = 0;
        } else {
            defaultIndex = 1;
        }

        new MaterialDialog.Builder(this).
                theme(mNightMode ? Theme.DARK : Theme.LIGHT).
                title(R.string.hf).
                negativeText(R.string.be).
                items(items).
                itemsCallbackSingleChoice(defaultIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Choosing the new-tab page saves at once and refreshes the row, while
                        // choosing a custom URL leaves saving to the input dialog.
                        if (position == 0) {
                            settings.setHomepageUrl(NativePageRegistry.NEW_TAB_URL);
                            initCustomHomePage();
                        } else if (position == 1) {
                            showSetHomePageUrlDialog();
                        }

                        return false;
                    }
                }).show();
    }

    private void showSetHomePageUrlDialog() {
        IWebSettings settings = BrowserCore.getInstance().getSettings();
        String currentHomePage = settings.getHomepageUrl();

        if (NativePageRegistry.NEW_TAB_URL.equals(currentHomePage)) {
            currentHomePage = "";
        }

        // The input dialog gets an empty hint, the current URL as prefill, and false for allowing
        // empty input.
        new MaterialDialog.Builder(HomePageSettingActivity.this).
                theme(mNightMode ? Theme.DARK : Theme.LIGHT).
                title(R.string.hf).
                negativeText(R.string.be).
                input("", currentHomePage, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input == null) {
                            return;
                        }
                        String inputText = input.toString();
                        if (inputText != null && !UrlUtils.isValidUrl(inputText)) {
                        } else {
                        }
                    }
                }).autoDismiss(false).onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                // Because autoDismiss is off, the dialog stays open until this handler closes it.
                // A negative click closes it, and a positive click with an invalid URL keeps it
                // open with an error on the field.
                if (action == DialogAction.POSITIVE) {
                    try {
                        String inputText = dialog.getInputEditText().getText().toString();
                        // Only text accepted by UrlUtils.isValidUrl is saved. The row is refreshed
                        // before the dialog is dismissed.
                        if (inputText != null && UrlUtils.isValidUrl(inputText)) {
                            settings.setHomepageUrl(inputText);
                            initCustomHomePage();
                            dialog.dismiss();
                        } else {
                            dialog.getInputEditText().setError(HomePageSettingActivity.this.getString(R.string.e9));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (action == DialogAction.NEGATIVE) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * Chooses one of three styles. Night mode uses dark resources. A current theme that is neither
     * default nor user-added supplies its own status bar, toolbar, background and text colors. In
     * every other case, including a null theme, light resources are used.
     */
    protected void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            StatusBarUtils.setStatusBarMode(this,true);
            mRootView.setBackgroundResource(R.color.b9);
            mToolbar.setBackgroundResource(R.drawable.cz);
            
            int color = ContextCompat.getColor(mContext, R.color.ac);
            mGeneralCard.setBackgroundColor(color);
            
            // Row backgrounds are removed in this branch and in the theme branch, while the light
            // branch leaves them as the layout set them.
            mHomePageLogoLayout.setBackground(null);
            mMostVisitLayout.setBackground(null);
            mCustomHomePageLayout.setBackground(null);
        } else {
            ThemeInfo info = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if (null != info && !info.isDefault() && !info.getUserAdd()) {
                StatusBarUtils.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));

                int color = ContextCompat.getColor(mContext, R.color.ed);
                mGeneralCard.setBackgroundColor(color);

                mHomePageLogoLayout.setBackground(null);
                mMostVisitLayout.setBackground(null);
                mCustomHomePageLayout.setBackground(null);

                int textColor = info.getDefaultTextColor();
                // A text color of 0 means the theme gives none, so the layout's text colors are
                // kept.
                if (0 != textColor) {
                    ViewUtils.setTextColor(mRootView, textColor);
                }

            } else {
                StatusBarUtils.setStatusBarMode(this, false);
                mRootView.setBackgroundResource(R.color.b7);
                mToolbar.setBackgroundResource(R.drawable.cy);
                
                int color = ContextCompat.getColor(mContext, R.color.ee);
                mGeneralCard.setBackgroundColor(color);
            }
        }
    }
}
