/*
 * An about screen that lists contact and link rows, each a sub-layout holding a title and a value
 * text, and reacts to taps on them. onCreate fills the rows with fixed text, makes this activity
 * the click listener for every row and for the toolbar title, then reads the nightMode extra and
 * colors the screen. onClick compares the tapped view with the stored references to choose an
 * action: open a web page and close, start a mail or app-store intent, or open DonationActivity
 * with the same night-mode flag. initViews must run before initToolbar and setNightMode, because
 * both use the fields it assigns.
 */
package com.vs.browser.settings.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.analytics.Analytics;
import com.vs.commontools.utils.AppLauncher;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.UrlLauncher;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * Handles its own clicks, so one onClick serves the title and all six rows.
 */
public class AboutActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private TextView mVersionInfo;
    private TextView mFeaturesInfo;
    private LinearLayout mContactCard;

    private View mHomePageLayout;
    private TextView mHomePageTitle;
    private TextView mHomePageValue;

    private View mEmailLayout;
    private TextView mEmailTitle;
    private TextView mEmailValue;

    private View mTelegramLayout;
    private TextView mTelegramTitle;
    private TextView mTelegramValue;

    private View mQQLayout;
    private TextView mQQTitle;
    private TextView mQQValue;

    private View mEvaluateLayout;
    private TextView mEvaluateTitle;

    private View mDonationLayout;
    private TextView mDonationTitle;
    private TextView mDonationValue;

    /**
     * The nightMode extra as read in onCreate, kept so the flag can be passed on to
     * DonationActivity.
     */
    private boolean mNightMode;

    @Override
    public int getLayoutResId() {
        return R.layout.a1;
    }

    /**
     * Every row has the same child ids (a title and R.id.qd), so each lookup runs inside that
     * row's layout. A lookup on the activity would find the same first match for every row.
     */
    private void initViews () {
        mRootView = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(android.support.v4.R.id.title);
        mFeaturesInfo = mRootView.findViewById(R.id.fq);
        mContactCard = findViewById(R.id.ch);

        mHomePageLayout = findViewById(R.id.mw);
        mHomePageTitle = mHomePageLayout.findViewById(android.support.v4.R.id.title);
        mHomePageValue = mHomePageLayout.findViewById(R.id.qd);
        mHomePageTitle.setText("Homepage");
        mHomePageValue.setText("https://browser.example");

        mEmailLayout = findViewById(R.id.mq);
        mEmailTitle = mEmailLayout.findViewById(android.support.v4.R.id.title);
        mEmailValue = mEmailLayout.findViewById(R.id.qd);
        mEmailTitle.setText("Email");
        mEmailValue.setText("support@browser.example");

        mTelegramLayout = findViewById(R.id.ni);
        mTelegramTitle = mTelegramLayout.findViewById(android.support.v4.R.id.title);
        mTelegramValue = mTelegramLayout.findViewById(R.id.qd);
        mTelegramTitle.setText("Arcade");
        mTelegramValue.setText("https://browser.example/games");

        mQQLayout = findViewById(R.id.n7);
        mQQTitle = mQQLayout.findViewById(android.support.v4.R.id.title);
        mQQValue = mQQLayout.findViewById(R.id.qd);
        mQQTitle.setText("Feedback");
        mQQValue.setText("mailto:support@browser.example");

        // The evaluate row has only a title, so no value view is looked up for it.
        mEvaluateLayout = findViewById(R.id.mr);
        mEvaluateTitle = mEvaluateLayout.findViewById(android.support.v4.R.id.title);
        mEvaluateTitle.setText(R.string.hp);

        mDonationLayout = findViewById(R.id.mh);
        mDonationTitle = mDonationLayout.findViewById(android.support.v4.R.id.title);
        // The donation value view is found but given no text here.
        mDonationValue = mDonationLayout.findViewById(R.id.qd);
        mDonationTitle.setText(R.string.hj);

        // All six rows send their taps to onClick, which tells them apart by reference.
        mHomePageLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        mTelegramLayout.setOnClickListener(this);
        mQQLayout.setOnClickListener(this);
        mEvaluateLayout.setOnClickListener(this);
        mDonationLayout.setOnClickListener(this);
    }

    /**
     * The title doubles as a back control: onClick finishes the activity when it is tapped.
     */
    private void initToolbar() {
        mTitle.setText(R.string.gn);
        mTitle.setOnClickListener(this);
    }

    private void initVersionInfo() {
    }

    private void initContactInfo() {
    }

    /**
     * Picks one of three palettes: night, a current theme that is neither default nor user-added,
     * or a fallback. Only the first two clear the row backgrounds, and only the fallback leaves
     * the toolbar as it is.
     */
    private void setNightMode(boolean night) {
        if (night) {
            StatusBarUtils.setStatusBarMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootView.setBackgroundResource(R.color.b9);
            int contactCardBgColor = ContextCompat.getColor(mContext,R.color.ac);
            mContactCard.setBackgroundColor(contactCardBgColor);
            mHomePageLayout.setBackground(null);
            mEmailLayout.setBackground(null);
            mTelegramLayout.setBackground(null);
            mQQLayout.setBackground(null);
            mEvaluateLayout.setBackground(null);
            mDonationLayout.setBackground(null);
        } else {
            ThemeInfo info = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            // A theme is applied only if it exists, is not default and was not added by the user.
            // A user-added theme therefore gets the same fallback colors as having no theme.
            if ((info != null) && (!info.isDefault()) && (!info.getUserAdd())){
                StatusBarUtils.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
                int contactCardBgColor = ContextCompat.getColor(mContext,R.color.ed);
                mContactCard.setBackgroundColor(contactCardBgColor);
                mHomePageLayout.setBackground(null);
                mEmailLayout.setBackground(null);
                mTelegramLayout.setBackground(null);
                mQQLayout.setBackground(null);
                mEvaluateLayout.setBackground(null);
                mDonationLayout.setBackground(null);
                int textColor = info.getDefaultTextColor();
                // A text color of 0 means no override, so the layout's own text colors stay.
                if(textColor != 0){
                    ViewUtils.setTextColor(mRootView,textColor);
                }
            }else {
                mRootView.setBackgroundResource(R.color.b8);
                StatusBarUtils.setStatusBarMode(this, false);
                int contactCardBgColor = ContextCompat.getColor(mContext,R.color.ee);
                mContactCard.setBackgroundColor(contactCardBgColor);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initToolbar();
        initContactInfo();
        // Defaults to false when the caller set no extra, so the screen opens in day or theme
        // colors.
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        } else if (v == mHomePageLayout) {
            UrlLauncher.openUrl(this, "https://browser.example", true);
            // Closes the about screen once the link has been handed off.
            finish();
        } else if (v == mEmailLayout) {
            showFeedBack();
        } else if (v == mTelegramLayout) {
            UrlLauncher.openUrl(this, "https://browser.example/games", true);
            finish();
        } else if (v == mQQLayout) {
           showAddQQGroup();
        } else if (v == mEvaluateLayout) {
            showEvaluateUs();
        } else if (v == mDonationLayout) {
            Intent intent = new Intent(this, DonationActivity.class);
            intent.putExtra("nightMode", mNightMode);
            // Does not finish, so going back from the donation screen returns here.
            startActivity(intent);
        }
    }

    /**
     * Opens the mailto address with ACTION_VIEW. An exception, such as no app handling the intent,
     * is caught and printed so the tap does not crash the screen.
     */
    private void showAddQQGroup() {
        try {
            String url = "mailto:support@browser.example";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEvaluateUs() {
        AppLauncher.launchAppStore(this);
        Analytics.logEvent("setting_evaluate_us");
    }


    /**
     * Sends to the support address with ACTION_SENDTO through a chooser with an empty title. A
     * launch failure is caught and printed rather than thrown.
     */
    private void showFeedBack() {
        try {
            String email = "support@browser.example";
            Uri uri = Uri.parse("mailto:" + email);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(Intent.createChooser(intent,""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for callers: it puts the night-mode flag in the extra that onCreate reads.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }
}
