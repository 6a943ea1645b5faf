/*
 * Settings screen with one toggle that turns the home screen's most-visited card on or off. The
 * toggle starts from the stored setting. Each change writes the setting and posts event 262, the
 * number HomeView.onAppEvent uses to update the card. Night mode arrives as an intent extra and
 * selects one of three colour schemes. onCreate must find views first, then style them, set the
 * initial toggle state and attach listeners last.
 */
package com.vs.browser.ui.homeview.managecards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.browser.res.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class ManageCardsActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View mMostVisitLayout;
    private View mRootView;
    private View mToolbar;
    private TextView mMostVisitTitle;
    private TextView mTitle;
    private ToggleButton mMostVisitToggle;
    private LinearLayout mGeneralCard;

    private void initEvents() {
        mTitle.setOnClickListener(this);
        mMostVisitLayout.setOnClickListener(this);
        mMostVisitToggle.setOnCheckedChangeListener(this);
    }

    private void initMostVisit() {
        mMostVisitTitle.setText(R.string.home_most_visit);
        // Runs before initEvents, so setting the initial state fires no change callback and posts
        // no event.
        mMostVisitToggle.setChecked(AppDataProvider.getInstance().getSettings().isCardMostVisit());
    }

    private void initViews() {
        mRootView = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mTitle.setText(R.string.home_manage_cards);

        // Searched inside the root view rather than through the whole window.
        mGeneralCard = mRootView.findViewById(R.id.cardview_general);
        mMostVisitLayout = findViewById(R.id.most_visit_layout);
        // The row's title shares the id used for the screen title found above, so it must be
        // looked up inside the row to avoid getting the toolbar title back.
        mMostVisitTitle = mMostVisitLayout.findViewById(R.id.title);
        mMostVisitToggle = mMostVisitLayout.findViewById(R.id.toggle);
    }

    /**
     * The extra key must match the one read in onCreate. A missing extra means day mode.
     */
    public static void startActivity(Context context, boolean isNightMode) {
        Intent intent = new Intent(context, ManageCardsActivity.class);
        intent.putExtra("nightMode", isNightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_manage_cards;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mMostVisitToggle) {
            // The setting is written before the event is posted, so a receiver that rereads it
            // sees the new value.
            AppDataProvider.getInstance().getSettings().setCardMostVisit(isChecked);
            // tells the home view to show or hide the most-visit card
            EventBus.getInstance().post(new EventMessage(262));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            // The title acts as the back control.
            finish();
        } else if (v == mMostVisitLayout) {
            // Tapping anywhere on the row flips the toggle, which fires onCheckedChanged, so both
            // paths share one write.
            mMostVisitToggle.setChecked(!mMostVisitToggle.isChecked());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setNightMode(getIntent().getBooleanExtra("nightMode", false));
        initMostVisit();
        // Listeners are attached last, after the initial setChecked.
        initEvents();
    }

    /**
     * Night mode uses fixed night colours. Day mode with no theme, the default theme or a
     * user-added theme uses fixed day colours. Any other theme takes its status bar colour,
     * toolbar colour and background drawable, and makes the card transparent.
     */
    protected void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            StatusBarUtils.setStatusBarMode(this, true);
            mRootView.setBackgroundResource(R.color.content_bg_night);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            int backgroundColor = ContextCompat.getColor(mContext, R.color.black_1d252d);
            mGeneralCard.setBackgroundColor(backgroundColor);
            // Only the night branch clears the row's background. The day branches leave it as the
            // layout set it.
            mMostVisitLayout.setBackground(null);
        } else {
            ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if (theme == null || theme.isDefault() || theme.getUserAdd()) {
                StatusBarUtils.setStatusBarMode(this, false);
                mRootView.setBackgroundResource(R.color.content_bg);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                int backgroundColor = ContextCompat.getColor(mContext, R.color.white);
                mGeneralCard.setBackgroundColor(backgroundColor);
            } else {
                StatusBarUtils.setStatusBarColor(this, false, theme.getStatusBarColor());
                mToolbar.setBackgroundColor(theme.getToolbarColor());
                mRootView.setBackground(theme.getThemeDrawable(mContext));
                int backgroundColor = ContextCompat.getColor(mContext, R.color.transparent);
                mGeneralCard.setBackgroundColor(backgroundColor);
            }
        }
    }
}
