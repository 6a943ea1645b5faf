/*
 * Lets the user pick one of six bottom bar layouts, three standard and three URL variants, each
 * shown as a preview inside a clickable frame with a selection image. onCreate gets UiSettings
 * from AppDataProvider, finds the views and disables the previews' buttons. It then makes the
 * frames clickable, marks the stored mode and applies night mode or the current theme. A tap on a
 * frame moves the single visible mark, stores the mode number 0 to 5 and posts an event.
 * initBottombarSelected and onClick must use the same mapping of numbers to frames.
 */
package com.vs.browser.settings.bottombar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.ui.bottombar.StandardBottombar1;
import com.vs.browser.ui.bottombar.StandardBottombar2;
import com.vs.browser.ui.bottombar.StandardBottombar3;
import com.vs.browser.ui.bottombar.UrlBottombar1;
import com.vs.browser.ui.bottombar.UrlBottombar2;
import com.vs.browser.ui.bottombar.UrlBottombar3;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class BottomSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener{
    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private FrameLayout mBottombar1Layout;
    private StandardBottombar1 mBottombar1;
    private ImageView mBottombar1Selected;

    private FrameLayout mBottombar2Layout;
    private StandardBottombar2 mBottombar2;
    private ImageView mBottombar2Selected;

    private FrameLayout mBottombar3Layout;
    private StandardBottombar3 mBottombar3;
    private ImageView mBottombar3Selected;

    private FrameLayout mBottombarUrl1Layout;
    private UrlBottombar1 mBottombarUrl1;
    private ImageView mBottombarUrl1Selected;

    private FrameLayout mBottombarUrl2Layout;
    private UrlBottombar2 mBottombarUrl2;
    private ImageView mBottombarUrl2Selected;

    private FrameLayout mBottombarUrl3Layout;
    private UrlBottombar3 mBottombarUrl3;
    private ImageView mBottombarUrl3Selected;

    /**
     * Holds the stored bottom bar mode, which is read once at start and written on each pick.
     */
    private UiSettings mAppSettings;

    /**
     * Each preview is found by id and cast to its bar class, so a layout with a different view
     * type at that id throws ClassCastException here.
     */
    private void initViews(){
        mRootView   =  findViewById(R.id.kt);
        mToolbar    =  findViewById(R.id.p8);
        mTitle      =  findViewById(R.id.title);
        mBottombar1Layout = findViewById(R.id.b8);
        mBottombar1 = (StandardBottombar1)findViewById(R.id.b7);
        mBottombar1Selected = findViewById(R.id.b9);
        mBottombar2Layout = findViewById(R.id.bb);
        mBottombar2 = (StandardBottombar2)findViewById(R.id.ba);
        mBottombar2Selected = findViewById(R.id.bc);
        mBottombar3Layout = findViewById(R.id.bf);
        mBottombar3 = (StandardBottombar3)findViewById(R.id.be);
        mBottombar3Selected = findViewById(R.id.bg);
        mBottombarUrl1Layout = findViewById(R.id.bj);
        mBottombarUrl1 = (UrlBottombar1)findViewById(R.id.bi);
        mBottombarUrl1Selected = findViewById(R.id.bk);
        mBottombarUrl2Layout = findViewById(R.id.bm);
        mBottombarUrl2 = (UrlBottombar2)findViewById(R.id.bl);
        mBottombarUrl2Selected = findViewById(R.id.bn);
        mBottombarUrl3Layout = findViewById(R.id.bp);
        mBottombarUrl3 = (UrlBottombar3)findViewById(R.id.bo);
        mBottombarUrl3Selected = findViewById(R.id.bq);
    }
    private void initToolbar() {
        mTitle.setText(R.string.i2);
        mTitle.setOnClickListener(this);
    }
    /**
     * disableButtons is called on each of the six previews before the frames around them get this
     * activity as their click listener.
     */
    private void initEvents(){
        mBottombar1.disableButtons();
        mBottombar2.disableButtons();
        mBottombar3.disableButtons();
        mBottombarUrl1.disableButtons();
        mBottombarUrl2.disableButtons();
        mBottombarUrl3.disableButtons();

        mBottombar1Layout.setOnClickListener(this);
        mBottombar2Layout.setOnClickListener(this);
        mBottombar3Layout.setOnClickListener(this);
        mBottombarUrl1Layout.setOnClickListener(this);
        mBottombarUrl2Layout.setOnClickListener(this);
        mBottombarUrl3Layout.setOnClickListener(this);
    }
    /**
     * Hides all six marks; every caller then shows exactly one, which keeps a single mark on
     * screen.
     */
    private void hideAllSelected(){
        mBottombar1Selected.setVisibility(View.GONE);
        mBottombar2Selected.setVisibility(View.GONE);
        mBottombar3Selected.setVisibility(View.GONE);
        mBottombarUrl1Selected.setVisibility(View.GONE);
        mBottombarUrl2Selected.setVisibility(View.GONE);
        mBottombarUrl3Selected.setVisibility(View.GONE);
    }
    private void initBottombarSelected(){
        hideAllSelected();

        // Modes 1 to 5 map to bar 2, bar 3, URL 1, URL 2 and URL 3. Mode 0 and any unknown value,
        // such as -1 or 6, fall to the else branch and mark the first standard bar.
        int mode=mAppSettings.getBottombarMode();
        if(mode ==1) {
            mBottombar2Selected.setVisibility(View.VISIBLE);
        } else if(mode ==2) {
            mBottombar3Selected.setVisibility(View.VISIBLE);
        } else if(mode ==3) {
            mBottombarUrl1Selected.setVisibility(View.VISIBLE);
        } else if(mode ==4) {
            mBottombarUrl2Selected.setVisibility(View.VISIBLE);
        } else if(mode ==5) {
            mBottombarUrl3Selected.setVisibility(View.VISIBLE);
        } else {
            mBottombar1Selected.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Paints the screen for night mode, for the default or user-added theme, or for any other
     * theme whose status bar, toolbar colour, background and text colour come from ThemeInfo.
     */
    private void setNightMode(boolean nightMode){
        if(nightMode){
            StatusBarUtils.setStatusBarMode(this,true);
            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootView.setBackgroundResource(R.color.b9);
        } else {
            ThemeInfo info = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if(info == null || info.isDefault() || info.getUserAdd()) {
                mRootView.setBackgroundResource(R.color.b8);
                StatusBarUtils.setStatusBarMode(this,false);
                int itemBg = ContextCompat.getColor(mContext,R.color.ee);

            } else {
                StatusBarUtils.setStatusBarColor(this,false,info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
                int itemBg = ContextCompat.getColor(mContext,R.color.ed);

                int textColor = info.getDefaultTextColor();
                // A text colour of 0 means the theme sets none, so the layout's own text colours
                // stay.
                if(textColor!=0){
                    ViewUtils.setTextColor(mRootView,textColor);
                }
            }
        }
        // Every preview gets the same night flag after the branch runs, so the sample bars follow
        // the screen's look in all three cases.
        mBottombar1.applyDisplayMode(false,nightMode,false);
        mBottombar2.applyDisplayMode(false,nightMode,false);
        mBottombar3.applyDisplayMode(false,nightMode,false);
        mBottombarUrl1.applyDisplayMode(false,nightMode,false);
        mBottombarUrl2.applyDisplayMode(false,nightMode,false);
        mBottombarUrl3.applyDisplayMode(false,nightMode,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppSettings = AppDataProvider.getInstance().getSettings();

        // Views must be found before the other init calls, which all use these fields.
        initViews();
        initEvents();
        initToolbar();
        initBottombarSelected();
        // Night mode comes from the intent extra that startActivity sets, and defaults to false
        // when the activity is started without it.
        setNightMode(getIntent().getBooleanExtra("nightMode",false));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a8;
    }

    @Override
    public void onClick(View view){
        // each selection posts event 257 so listeners pick up the new bottombar mode
        if(view== mTitle) {
            finish();
        } else if(view== mBottombar1Layout) {
            hideAllSelected();
            mBottombar1Selected.setVisibility(View.VISIBLE);
            // The mode numbers written in these branches must match the mapping that
            // initBottombarSelected reads, or the mark shown on the next visit would differ from
            // the pick.
            mAppSettings.setBottombarMode(0);
            EventBus.getInstance().post(new EventMessage(257,null));
        } else if(view== mBottombar2Layout) {
            hideAllSelected();
            mBottombar2Selected.setVisibility(View.VISIBLE);
            mAppSettings.setBottombarMode(1);
            EventBus.getInstance().post(new EventMessage(257,null));
        } else if(view== mBottombar3Layout) {
            hideAllSelected();
            mBottombar3Selected.setVisibility(View.VISIBLE);
            mAppSettings.setBottombarMode(2);
            EventBus.getInstance().post(new EventMessage(257,null));
        } else if(view== mBottombarUrl1Layout) {
            hideAllSelected();
            mBottombarUrl1Selected.setVisibility(View.VISIBLE);
            mAppSettings.setBottombarMode(3);
            EventBus.getInstance().post(new EventMessage(257,null));
        }
        else if(view== mBottombarUrl2Layout) {
            hideAllSelected();
            mBottombarUrl2Selected.setVisibility(View.VISIBLE);
            mAppSettings.setBottombarMode(4);
            EventBus.getInstance().post(new EventMessage(257,null));
        }
        else if(view== mBottombarUrl3Layout) {
            hideAllSelected();
            mBottombarUrl3Selected.setVisibility(View.VISIBLE);
            mAppSettings.setBottombarMode(5);
            EventBus.getInstance().post(new EventMessage(257,null));
        }
    }

    /**
     * Starts the screen with the night flag under the key nightMode, which onCreate reads back.
     */
    public static void startActivity(Context context,boolean nightMode){
        Intent intent=new Intent(context,BottomSettingActivity.class);
        intent.putExtra("nightMode",nightMode);
        context.startActivity(intent);
    }
}
