/*
 * Shows the stored download settings and writes each change back as soon as it happens. onCreate
 * reads AppSettings, finds the rows, seeds their values and only then attaches listeners. A click
 * on a row flips its toggle, and onCheckedChanged writes the new state. The save-path row opens
 * DownloadPathSettingActivity, and onResume reloads the path text when the user comes back. The
 * thread-count row opens a single-choice dialog whose pick goes through DownloadManagerUtils.
 */
package com.vs.browser.downloadprovider.settings;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.onbibi.browser.R;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * The download settings, opened by DownloadManagerUtils.openSettings with the "nightMode" extra:
 * save location, dialog or direct mode, simultaneous downloads, notifications, auto-resume and the
 * external downloader. Each change is stored at once.
 */
public class DownloadSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Number of choices in the thread-count dialog, and the upper bound used when preselecting the
     * stored count.
     */
    private static final int MAX_THREAD_COUNT = 6;

    private boolean mNightMode;
    /**
     * Shared settings store: read for the initial values and for the thread-count label, written
     * by every toggle.
     */
    private AppSettings mSettings;

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;

    private View mSavePathLayout;
    private TextView mSavePathValue;
    private View mDialogModeLayout;
    private CompoundButton mDialogModeToggle;
    private View mThreadCountLayout;
    private TextView mThreadCountValue;
    private View mNotificationLayout;
    private CompoundButton mNotificationToggle;
    private View mAutoResumeLayout;
    private CompoundButton mAutoResumeToggle;
    private View mExternalDownloaderLayout;
    private CompoundButton mExternalDownloaderToggle;

    @Override
    public int getLayoutResId() {
        return R.layout.download_setting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = AppSettings.getInstance();
        mNightMode = getIntent().getBooleanExtra("nightMode", false);

        initViews();
        initValues();
        // Listeners come after the initial values, so setting them writes nothing back.
        initEvents();
        setNightMode(mNightMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path screen may have changed the folder.
        mSavePathValue.setText(mSettings.getSavePath());
    }

    private void initViews() {
        mRootView = findViewById(R.id.download_setting_root);
        mToolbar = findViewById(R.id.download_setting_toolbar);
        mTitle = findViewById(R.id.download_setting_title);

        // Every row reuses the same child ids (item_title, item_value, item_toggle), so each child
        // is looked up inside its own row, not from the activity root.
        mSavePathLayout = findViewById(R.id.download_setting_save_path);
        mSavePathValue = mSavePathLayout.findViewById(R.id.download_setting_item_value);
        mDialogModeLayout = findViewById(R.id.download_setting_dialog_mode);
        mDialogModeToggle = mDialogModeLayout.findViewById(R.id.download_setting_item_toggle);
        mThreadCountLayout = findViewById(R.id.download_setting_thread_count);
        mThreadCountValue = mThreadCountLayout.findViewById(R.id.download_setting_item_value);
        mNotificationLayout = findViewById(R.id.download_setting_notification);
        mNotificationToggle = mNotificationLayout.findViewById(R.id.download_setting_item_toggle);
        mAutoResumeLayout = findViewById(R.id.download_setting_auto_resume);
        mAutoResumeToggle = mAutoResumeLayout.findViewById(R.id.download_setting_item_toggle);
        mExternalDownloaderLayout = findViewById(R.id.download_setting_external_downloader);
        mExternalDownloaderToggle = mExternalDownloaderLayout.findViewById(R.id.download_setting_item_toggle);

        setRowTitle(mSavePathLayout, R.string.download_setting_save_path);
        setRowTitle(mDialogModeLayout, R.string.download_setting_dialog_mode);
        setRowTitle(mThreadCountLayout, R.string.download_setting_thread_count);
        setRowTitle(mNotificationLayout, R.string.download_setting_notification);
        setRowTitle(mAutoResumeLayout, R.string.download_setting_auto_resume);
        setRowTitle(mExternalDownloaderLayout, R.string.download_setting_external_downloader);
    }

    /**
     * Sets the label of a row through the shared item_title child.
     */
    private void setRowTitle(View row, int titleRes) {
        ((TextView) row.findViewById(R.id.download_setting_item_title)).setText(titleRes);
    }

    /**
     * setChecked here fires no change callback, because initEvents has not attached any yet.
     */
    private void initValues() {
        mSavePathValue.setText(mSettings.getSavePath());
        mDialogModeToggle.setChecked(mSettings.isDialogMode());
        mThreadCountValue.setText(String.valueOf(mSettings.getThreadCount()));
        mNotificationToggle.setChecked(mSettings.isNotificationEnabled());
        mAutoResumeToggle.setChecked(mSettings.isAutoResumeEnabled());
        mExternalDownloaderToggle.setChecked(mSettings.isExternalDownloaderEnabled());
    }

    private void initEvents() {
        mTitle.setOnClickListener(this);
        // Rows and toggles are both wired: a tap on the row calls toggle(), which fires
        // onCheckedChanged just as a direct tap on the switch does, so the setting has only one
        // write path.
        mSavePathLayout.setOnClickListener(this);
        mThreadCountLayout.setOnClickListener(this);
        mDialogModeLayout.setOnClickListener(this);
        mDialogModeToggle.setOnCheckedChangeListener(this);
        mNotificationLayout.setOnClickListener(this);
        mNotificationToggle.setOnCheckedChangeListener(this);
        mAutoResumeLayout.setOnClickListener(this);
        mAutoResumeToggle.setOnCheckedChangeListener(this);
        mExternalDownloaderLayout.setOnClickListener(this);
        mExternalDownloaderToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        } else if (v == mSavePathLayout) {
            // false: this is an Activity context, so no new task is needed.
            DownloadPathSettingActivity.startActivity(this, mNightMode, false);
        } else if (v == mThreadCountLayout) {
            showThreadCountDialog();
        } else if (v == mDialogModeLayout) {
            // Flipping the toggle is enough; onCheckedChanged stores the new value.
            mDialogModeToggle.toggle();
        } else if (v == mNotificationLayout) {
            mNotificationToggle.toggle();
        } else if (v == mAutoResumeLayout) {
            mAutoResumeToggle.toggle();
        } else if (v == mExternalDownloaderLayout) {
            mExternalDownloaderToggle.toggle();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mDialogModeToggle) {
            // Each change is written at once; the screen has no cancel that would undo it.
            mSettings.setDialogMode(isChecked);
        } else if (buttonView == mNotificationToggle) {
            mSettings.setNotificationEnabled(isChecked);
        } else if (buttonView == mAutoResumeToggle) {
            mSettings.setAutoResumeEnabled(isChecked);
        } else if (buttonView == mExternalDownloaderToggle) {
            mSettings.setExternalDownloaderEnabled(isChecked);
        }
    }

    /**
     * Choices 1 to 6; the picked count is applied to the download pool and stored.
     */
    private void showThreadCountDialog() {
        // Avoids building a dialog on a window that is being torn down.
        if (isFinishing()) {
            return;
        }
        // Items read "1" to "6"; list position p stands for p + 1 threads.
        String[] counts = new String[MAX_THREAD_COUNT];
        for (int i = 0; i < MAX_THREAD_COUNT; i++) {
            counts[i] = String.valueOf(i + 1);
        }
        // Stored count mapped to a 0-based position and clamped to the list: 3 gives 2, 9 gives 5
        // (the "6" item), and 0 or less gives 0 (the "1" item).
        int selected = Math.max(0, Math.min(MAX_THREAD_COUNT, mSettings.getThreadCount()) - 1);
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.download_setting_thread_count)
                .negativeText(android.R.string.cancel)
                .items((CharSequence[]) counts)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Converts the 0-based position back to a count, then shows the value read
                        // from AppSettings, so the label matches what was stored.
                        DownloadManagerUtils.setThreadCount(position + 1);
                        mThreadCountValue.setText(String.valueOf(mSettings.getThreadCount()));
                        // Returning true lets the picked item stay checked.
                        return true;
                    }
                })
                .show();
    }

    private void setNightMode(boolean nightMode) {
        StatusBarUtils.setStatusBarMode(this, nightMode);
        // In day mode only the status bar is set.
        if (nightMode) {
            mRootView.setBackgroundResource(R.color.download_setting_bg_night);
            mToolbar.setBackgroundResource(R.color.download_setting_toolbar_bg_night);
            // Recolours every text under the root, the row titles and values included, not only
            // the toolbar.
            ViewUtils.setTextColor(mRootView, ContextCompat.getColor(mContext, R.color.download_setting_text_night));
        }
    }
}
