/*
 * Reads the ad-block state from IWebSettings, shows it, and writes every change back at once.
 * onCreate sets the result first, then finds the rows, seeds the titles, toggles and count, and
 * only then attaches listeners before applying the look through SettingsLook. Row clicks flip the
 * toggles, and onCheckedChanged writes them. The count row opens a confirm dialog that can zero
 * the count, and the marked row opens AdblockMarkedActivity with the same night mode.
 */
package com.vs.browser.settings.adblock;

import android.os.Bundle;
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
import com.vs.browser.settings.SettingsLook;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * Ad block settings: ad blocking on/off and its strong mode (IWebSettings), the blocked count
 * with a reset, and the list of marked ads. Started by the settings hub for a result; it always
 * returns RESULT_OK so the hub re-reads the blocked count.
 */
public class AdblockSettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    /**
     * The two cards are passed to SettingsLook, which gives them the card colour of the current
     * look.
     */
    private LinearLayout mGeneralCard;
    private LinearLayout mCountCard;

    private View mAdblockLayout;
    private TextView mAdblockTitle;
    private ToggleButton mAdblockToggle;
    private View mPowerAdblockLayout;
    private TextView mPowerAdblockTitle;
    private ToggleButton mPowerAdblockToggle;
    private View mBlockCountLayout;
    private TextView mBlockCountTitle;
    private TextView mBlockCountValue;
    private View mMarkedLayout;
    private TextView mMarkedTitle;

    private boolean mNightMode;
    /**
     * Browser-wide settings from BrowserCore: the toggles and the blocked count are read from and
     * written to it.
     */
    private IWebSettings mWebSettings;

    @Override
    public int getLayoutResId() {
        return R.layout.settings_adblock_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebSettings = BrowserCore.getInstance().getSettings();
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        // Set before anything else, so back, the title or any other exit carries RESULT_OK.
        setResult(RESULT_OK);

        initViews();
        initToolbar();
        initAdblock();
        initBlockCount();
        // The marked row has a title only, and no value.
        mMarkedTitle.setText(R.string.gw);
        // Listeners come after the toggles are seeded, so the initial state saves nothing.
        initEvents();
        setNightMode(mNightMode);
    }

    /**
     * Rows reuse the same child ids, so each child is looked up inside its own row.
     */
    private void initViews() {
        mRootView = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(R.id.title);
        mGeneralCard = findViewById(R.id.ci);
        mCountCard = findViewById(R.id.cg);

        mAdblockLayout = findViewById(R.id.settings_adblock_enable);
        mAdblockTitle = mAdblockLayout.findViewById(R.id.title);
        mAdblockToggle = mAdblockLayout.findViewById(R.id.p7);

        mPowerAdblockLayout = findViewById(R.id.settings_adblock_power);
        mPowerAdblockTitle = mPowerAdblockLayout.findViewById(R.id.title);
        mPowerAdblockToggle = mPowerAdblockLayout.findViewById(R.id.p7);

        mBlockCountLayout = findViewById(R.id.settings_adblock_count);
        mBlockCountTitle = mBlockCountLayout.findViewById(R.id.title);
        mBlockCountValue = mBlockCountLayout.findViewById(R.id.qd);

        mMarkedLayout = findViewById(R.id.settings_adblock_marked);
        mMarkedTitle = mMarkedLayout.findViewById(R.id.title);
    }

    private void initToolbar() {
        mTitle.setText(R.string.gq);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAdblock() {
        mAdblockTitle.setText(R.string.settings_adblock_enable);
        // Seeded while no change listener is attached, so nothing is written back here.
        mAdblockToggle.setChecked(mWebSettings.isAdBlock());
        mPowerAdblockTitle.setText(R.string.settings_adblock_power);
        mPowerAdblockToggle.setChecked(mWebSettings.isPowerAdblock());
    }

    private void initBlockCount() {
        mBlockCountTitle.setText(R.string.settings_adblock_count);
        // The stored count is put into the gz format string; this runs again after a reset so the
        // text follows the stored value.
        mBlockCountValue.setText(String.format(getString(R.string.gz), mWebSettings.getAdBlockCount()));
    }

    private void initEvents() {
        mAdblockLayout.setOnClickListener(this);
        // A direct tap on a toggle and a click on its row both end in onCheckedChanged.
        mAdblockToggle.setOnCheckedChangeListener(this);
        mPowerAdblockLayout.setOnClickListener(this);
        mPowerAdblockToggle.setOnCheckedChangeListener(this);
        // The count and marked rows have no toggle; they only react to clicks.
        mBlockCountLayout.setOnClickListener(this);
        mMarkedLayout.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mAdblockToggle) {
            // Saved at once; this screen cannot undo it.
            mWebSettings.setAdBlock(isChecked);
        } else if (buttonView == mPowerAdblockToggle) {
            mWebSettings.setPowerAdblock(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAdblockLayout) {
            // Row clicks flip the toggle; onCheckedChanged saves the value.
            mAdblockToggle.setChecked(!mAdblockToggle.isChecked());
        } else if (v == mPowerAdblockLayout) {
            mPowerAdblockToggle.setChecked(!mPowerAdblockToggle.isChecked());
        } else if (v == mBlockCountLayout) {
            showResetCountDialog();
        } else if (v == mMarkedLayout) {
            // Passes the night mode on so the marked list opens in the same look.
            AdblockMarkedActivity.startActivity(this, mNightMode);
        }
    }

    /**
     * The count goes back to 0 only on POSITIVE.
     */
    private void showResetCountDialog() {
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.settings_adblock_count)
                .content(R.string.settings_adblock_reset)
                .negativeText(R.string.be)
                .positiveText(R.string.settings_adblock_reset_button)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // Stores 0 first, then initBlockCount re-reads the setting, so the row
                            // shows what was saved.
                            mWebSettings.setAdBlockCount(0);
                            initBlockCount();
                        }
                    }
                })
                .show();
    }

    /**
     * The rows drop their pressed background in the night and the custom theme look.
     */
    private void setNightMode(boolean nightMode) {
        // true only for the night and custom-theme looks; in the default look the rows keep the
        // backgrounds from their layout.
        if (SettingsLook.apply(this, nightMode, mToolbar, mRootView, mGeneralCard, mCountCard)) {
            mAdblockLayout.setBackground(null);
            mPowerAdblockLayout.setBackground(null);
            mBlockCountLayout.setBackground(null);
            mMarkedLayout.setBackground(null);
        }
    }
}
