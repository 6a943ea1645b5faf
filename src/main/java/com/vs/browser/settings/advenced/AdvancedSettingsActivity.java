/*
 * Shows and edits the browser's advanced web settings: JavaScript, location access, the third-app
 * option, SSL warnings and the webview cache. onCreate gets the settings object from BrowserCore
 * and fills each row from its current value. It then attaches listeners and paints the screen for
 * night mode or the current theme. The three switches save through onCheckedChanged, and tapping a
 * switch row flips its toggle so that the same path runs. The two choice rows open a single-choice
 * dialog whose pick is saved and shown in the row, with mWebSettings as the one store that every
 * row reads and writes.
 */
package com.vs.browser.settings.advenced;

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
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class AdvancedSettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Read once from the web settings in onCreate; it picks the dialog theme and the colour branch
     * in setNightMode.
     */
    private boolean mNightMode;
    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private LinearLayout mGeneralCard;
    private View mJavaScriptLayout;
    private TextView mJavaScriptTitle;
    private ToggleButton mJavaScriptToggle;
    private View mAccessLocationLayout;
    private TextView mAccessLocationTitle;
    private TextView mAccessLocationValue;
    private View mThirdAppLayout;
    private TextView mThirdAppTitle;
    private ToggleButton mThirdAppToggle;
    private View mSSLWarningLayout;
    private TextView mSSLWarningTitle;
    private TextView mSSLWarningValue;
    private View mSuperCacheLayout;
    private TextView mSuperCacheTitle;
    private ToggleButton mSuperCacheToggle;

    /**
     * Every row reads its starting state from this store, and each change is written back to it at
     * once, with no separate save step.
     */
    private IWebSettings mWebSettings;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up each row by its own id, then the title, toggle or value view inside that row, since
     * the rows reuse the same child ids. Must run before every other init method, because they all
     * use these fields.
     */
    private void initViews(){
        mRootView = findViewById(R.id.kt);
        mToolbar  = findViewById(R.id.p8);
        mTitle    = findViewById(R.id.title);
        mGeneralCard=mRootView.findViewById(R.id.ci);
        mJavaScriptLayout = findViewById(R.id.my);
        mJavaScriptTitle  = mJavaScriptLayout.findViewById(R.id.title);
        mJavaScriptToggle = mJavaScriptLayout.findViewById(R.id.p7);

        mAccessLocationLayout = findViewById(R.id.m5);
        mAccessLocationTitle  = mAccessLocationLayout.findViewById(R.id.title);
        mAccessLocationValue  = mAccessLocationLayout.findViewById(R.id.qd);

        mThirdAppLayout = findViewById(R.id.n3);
        mThirdAppTitle  = mThirdAppLayout.findViewById(R.id.title);
        mThirdAppToggle = mThirdAppLayout.findViewById(R.id.p7);

        mSSLWarningLayout = findViewById(R.id.ng);
        mSSLWarningTitle  = mSSLWarningLayout.findViewById(R.id.title);
        mSSLWarningValue  = mSSLWarningLayout.findViewById(R.id.qd);

        mSuperCacheLayout = findViewById(R.id.nh);
        mSuperCacheTitle  = mSuperCacheLayout.findViewById(R.id.title);
        mSuperCacheToggle = mSuperCacheLayout.findViewById(R.id.p7);

    }
    /**
     * Tapping the title closes the screen.
     */
    private void initToolbar(){
        mTitle.setText(R.string.h2);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void initJavaScript(){
        mJavaScriptTitle.setText(R.string.ho);
        // Runs before initEvents attaches the change listener, so setting the starting state here
        // does not write back to the settings.
        mJavaScriptToggle.setChecked(mWebSettings.isJavascriptEnabled());

    }
    private void initAccessLocation(){
        // The three labels are indexed by the stored value 0 to 2; the same list is built in
        // initSSLWarning and in both dialog methods.
        String[] items= new String[]{getString(R.string.hh),getString(R.string.af),getString(R.string.cg)};
        int position  = mWebSettings.getAccessLocation();
        // Any stored value outside 0..2 is shown as the first label, so -1 or 3 both display
        // items[0]; the stored value itself is left unchanged.
        if(position<0 || position >2){position=0;}
        mAccessLocationTitle.setText(R.string.gp);
        mAccessLocationValue.setText(items[position]);
    }
    private void initOpenThirdApp(){
        mThirdAppTitle.setText(R.string.ib);
        mThirdAppToggle.setChecked(mWebSettings.isThirdApp());
    }
    private void initSSLWarning(){
        String[] items= new String[]{getString(R.string.hh),getString(R.string.af),getString(R.string.cg)};
        int position  = mWebSettings.getSslWarning();
        if(position<0 || position >2){position=0;}
        mSSLWarningTitle.setText(R.string.i1);
        mSSLWarningValue.setText(items[position]);
    }
    private void initSuperCache(){
        mSuperCacheTitle.setText(R.string.i0);
        mSuperCacheToggle.setChecked(mWebSettings.isWebviewCache());
    }
    /**
     * Rows get click listeners and switches get change listeners; the two choice rows have no
     * switch, so only their row click applies.
     */
    private void initEvents(){
        mJavaScriptLayout.setOnClickListener(this);
        mJavaScriptToggle.setOnCheckedChangeListener(this);

        mAccessLocationLayout.setOnClickListener(this);

        mThirdAppLayout.setOnClickListener(this);
        mThirdAppToggle.setOnCheckedChangeListener(this);

        mSSLWarningLayout.setOnClickListener(this);

        mSuperCacheLayout.setOnClickListener(this);
        mSuperCacheToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Handles three looks: night mode, the default or user-added theme, and any other theme whose
     * status bar, toolbar colour, background drawable and text colour come from ThemeInfo. Row
     * backgrounds are cleared in the night and other-theme branches so the card colour shows
     * through, while the default branch leaves them as laid out.
     */
    private void setNightMode(boolean nightMode){
        if(nightMode){
            StatusBarUtils.setStatusBarMode(this,true);
            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootView.setBackgroundResource(R.color.b9);
            int cardBg = ContextCompat.getColor(mContext,R.color.ac);
            mGeneralCard.setBackgroundColor(cardBg);
            mJavaScriptLayout.setBackground(null);
            mAccessLocationLayout.setBackground(null);
            mThirdAppLayout.setBackground(null);
            mSSLWarningLayout.setBackground(null);
            mSuperCacheLayout.setBackground(null);
        } else {
            ThemeInfo info = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if(info == null || info.isDefault() || info.getUserAdd()) {
                StatusBarUtils.setStatusBarMode(this,false);
                mToolbar.setBackgroundResource(R.drawable.cy);
                mRootView.setBackgroundResource(R.color.b8);
                int cardBg = ContextCompat.getColor(mContext,R.color.ee);
                mGeneralCard.setBackgroundColor(cardBg);

            } else {
                StatusBarUtils.setStatusBarColor(this,false,info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
                int cardBg = ContextCompat.getColor(mContext,R.color.ed);
                mGeneralCard.setBackgroundColor(cardBg);
                mJavaScriptLayout.setBackground(null);
                mAccessLocationLayout.setBackground(null);
                mThirdAppLayout.setBackground(null);
                mSSLWarningLayout.setBackground(null);
                mSuperCacheLayout.setBackground(null);

                int textColor = info.getDefaultTextColor();
                // A text colour of 0 means the theme supplies none, so the layout's own text
                // colours stay.
                if(textColor!=0){
                    ViewUtils.setTextColor(mRootView,textColor);
                }
            }
        }
    }
    /**
     * Opens a single-choice list preselected at the stored value, clamped to 0 as in
     * initAccessLocation, and uses the dark dialog theme in night mode.
     */
    private void showAccessLocationDialog(){
        String[] items= new String[]{getString(R.string.hh),getString(R.string.af),getString(R.string.cg)};
        int selectedIndex = mWebSettings.getAccessLocation();
        if(selectedIndex<0 || selectedIndex>2){selectedIndex=0;}

        new MaterialDialog.Builder(this)
                .theme(mNightMode?Theme.DARK:Theme.LIGHT )
                .title(R.string.gp)
                .negativeText(R.string.be)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice(){
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The list position 0..2 is stored as the new value, and the row label
                        // takes the picked item's text, which matches what initAccessLocation
                        // would show for that value.
                        mWebSettings.setAccessLocation(position);
                        mAccessLocationValue.setText(text);
                        return false;
                    }
                })
                .show();
    }
    /**
     * Works the same way as showAccessLocationDialog, but for the SSL warning value and its row.
     */
    private void showSSLWarningDialog(){
        String[] items= new String[]{getString(R.string.hh),getString(R.string.af),getString(R.string.cg)};
        int selectedIndex = mWebSettings.getSslWarning();
        if(selectedIndex<0 || selectedIndex>2){selectedIndex=0;}

        new MaterialDialog.Builder(this)
                .theme(mNightMode?Theme.DARK:Theme.LIGHT )
                .title(R.string.i1)
                .negativeText(R.string.be)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice(){
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        mWebSettings.setSslWarning(position);
                        mSSLWarningValue.setText(text);
                        return false;
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings must be fetched before the init calls, which all read mWebSettings. Night mode
        // here comes from the settings, not from the intent extra that startActivity sets.
        mWebSettings=BrowserCore.getInstance().getSettings();
        mNightMode  = mWebSettings.isNightMode();

        initViews();
        initToolbar();
        initJavaScript();
        initAccessLocation();
        initOpenThirdApp();
        initSSLWarning();
        initSuperCache();
        // Listeners are attached only after every toggle holds its stored state.
        initEvents();
        setNightMode(mNightMode);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a6;
    }

    /**
     * Matches the changed switch by identity and writes its new state to the matching setting.
     * This runs both for a direct tap on a switch and for the row taps handled in onClick.
     */
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {
        if(btn==mJavaScriptToggle){
            mWebSettings.setJavascriptEnabled(checked);
        } else if(btn==mThirdAppToggle) {
            mWebSettings.setThirdApp(checked);
        } else if(btn==mSuperCacheToggle) {
            mWebSettings.setWebviewCache(checked);
        }
    }
    @Override
    public void onClick(View view){
        // A switch row flips its toggle, which reaches onCheckedChanged and saves; a choice row
        // opens its dialog. Clicks from any other view match no case and do nothing.
        switch (view.getId()){
            case R.id.my:
                mJavaScriptToggle.setChecked(!mJavaScriptToggle.isChecked());
                break;
            case R.id.m5:
                showAccessLocationDialog();
                break;
            case R.id.n3:
                mThirdAppToggle.setChecked(!mThirdAppToggle.isChecked());
                break;
            case R.id.ng:
                showSSLWarningDialog();
                break;
            case R.id.nh:
                mSuperCacheToggle.setChecked(!mSuperCacheToggle.isChecked());
                break;
        }
    }
    /**
     * Puts the night-mode flag in the intent under the key nightMode.
     */
    public static void startActivity(Context context, boolean nightMode){
        Intent intent = new Intent(context,AdvancedSettingsActivity.class);
        intent.putExtra("nightMode",nightMode);
        context.startActivity(intent);
    }
}
