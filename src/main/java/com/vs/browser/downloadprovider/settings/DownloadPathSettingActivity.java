/*
 * Lets the user walk the folders under external storage and keep one of them as the download
 * folder. onCreate picks the start folder, asks for the storage permission and lists that folder.
 * Apart from the start folder set in onCreate, showFolder is the only code that moves mCurrentDir,
 * and it rebuilds mFolders and the adapter side by side, so a list position is also an index into
 * mFolders. Item clicks and a granted permission both go back through showFolder.
 * selectCurrentFolder hands mCurrentDir to DownloadManagerUtils, posts the change event and closes
 * the screen.
 */
package com.vs.browser.downloadprovider.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.onbibi.browser.R;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.FileUtils;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commonview.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the download folder among the folders of external storage: tapping a folder opens it, ".."
 * goes up, "Save here" stores the open folder, posts event 1027 (download path changed) and
 * closes the screen.
 */
public class DownloadPathSettingActivity extends BaseSwipeBackActivity {

    private boolean mNightMode;
    /**
     * Resolved once in onCreate from the night-mode extra; the adapter's getView and setNightMode
     * both paint text with it.
     */
    private int mTextColor;

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private TextView mCurrentPathView;
    private ListView mListView;
    private View mSelectButton;

    private ArrayAdapter<String> mAdapter;
    /** The folders shown, in list order; the first is the parent when ".." is shown. */
    private final List<File> mFolders = new ArrayList<>();
    /**
     * External storage root, the floor of navigation: showFolder offers no ".." here, and
     * isOnStorage measures every path against it.
     */
    private File mStorageRoot;
    /**
     * The folder on screen and the one "Save here" stores; showFolder sets it before listing, so
     * it holds even when the listing comes back empty.
     */
    private File mCurrentDir;

    /**
     * @param newTask true when context may not be an Activity (the download dialog), so the screen
     *                starts in a new task instead of failing
     */
    public static void startActivity(Context context, boolean nightMode, boolean newTask) {
        Intent intent = new Intent(context, DownloadPathSettingActivity.class);
        // Read back in onCreate with false as the default.
        intent.putExtra("nightMode", nightMode);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.download_setting_path_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        // Must be set before setNightMode below, which colours the toolbar and the path text with
        // it.
        mTextColor = ContextCompat.getColor(mContext, mNightMode
                ? R.color.download_setting_text_night : R.color.download_setting_text);

        initViews();
        setNightMode(mNightMode);

        // Set before isOnStorage is called on the next lines, because that method reads it.
        mStorageRoot = Environment.getExternalStorageDirectory();
        // Starts in the stored folder when it lies on external storage.
        File saved = new File(AppSettings.getInstance().getSavePath());
        mCurrentDir = saved.isDirectory() && isOnStorage(saved) ? saved : mStorageRoot;
        // Without the permission the folders cannot be read; the list is filled again once granted.
        PermissionHelper.checkOrRequestStoragePermission(this);
        showFolder(mCurrentDir);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.allGranted(grantResults)) {
            // Re-lists the folder the user is in, which may no longer be the start folder.
            showFolder(mCurrentDir);
        }
    }

    private void initViews() {
        mRootView = findViewById(R.id.download_setting_path_root);
        mToolbar = findViewById(R.id.download_setting_path_toolbar);
        mTitle = findViewById(R.id.download_setting_path_title);
        mCurrentPathView = findViewById(R.id.download_setting_path_current);
        mListView = findViewById(R.id.download_setting_path_list);
        mSelectButton = findViewById(R.id.download_setting_path_select);

        // Starts empty; showFolder fills it. getView recolours every new or recycled row, because
        // the base adapter only sets the row's text.
        mAdapter = new ArrayAdapter<String>(mContext, R.layout.download_setting_path_item,
                R.id.download_setting_path_item_name, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(mTextColor);
                return view;
            }
        };
        mListView.setAdapter(mAdapter);

        // The title works as the back button.
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // names and mFolders are filled in the same order, so position i is
                // mFolders.get(i), with the parent at 0 when ".." is shown.
                if (position >= 0 && position < mFolders.size()) {
                    showFolder(mFolders.get(position));
                }
            }
        });
        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCurrentFolder();
            }
        });
    }

    /**
     * Lists the sub-folders of dir by name (hidden ones left out), after ".." unless dir is the
     * storage root.
     */
    private void showFolder(File dir) {
        mCurrentDir = dir;
        mCurrentPathView.setText(dir.getAbsolutePath());
        mFolders.clear();
        List<String> names = new ArrayList<>();
        File parent = dir.getParentFile();
        // No ".." at the root itself, at the file-system top (parent null), or when the parent
        // lies outside storage; with root /storage/emulated/0, the folder
        // /storage/emulated/0/Music offers .. back to the root, but the root offers nothing above
        // it.
        if (parent != null && !dir.equals(mStorageRoot) && isOnStorage(parent)) {
            mFolders.add(parent);
            names.add(getString(R.string.download_setting_path_up));
        }
        // listFiles gives null when the folder cannot be read, for example before the permission
        // is granted; then only the ".." row, if any, is shown.
        File[] children = dir.listFiles();
        if (children != null) {
            // Case-insensitive order: "apps", "Books", "music" stay in that order instead of
            // "Books" coming first.
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    mFolders.add(child);
                    names.add(child.getName());
                }
            }
        }
        // Replaces the rows in one go, then scrolls back to the top for the new folder.
        mAdapter.clear();
        mAdapter.addAll(names);
        mListView.setSelection(0);
    }

    private void selectCurrentFolder() {
        // Stored with a trailing separator: the service joins the path and the file name directly.
        String path = mCurrentDir.getAbsolutePath() + File.separator;
        // On a rejected path a toast is shown and the screen stays open; nothing is stored or
        // posted.
        if (!FileUtils.isValidPath(path)) {
            Toast.makeText(mContext, R.string.download_setting_path_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is stored before the event is posted, so listeners see the new folder.
        DownloadManagerUtils.setDownloadFolder(path);
        // 1027: the download path was changed
        EventBus.getInstance().post(new EventMessage(1027));
        finish();
    }

    private boolean isOnStorage(File file) {
        String root = mStorageRoot.getAbsolutePath();
        String path = file.getAbsolutePath();
        // Compares whole path segments: with root /sdcard, /sdcard and /sdcard/Download pass, but
        // /sdcard2/x fails, because it does not start with "/sdcard/".
        return path.equals(root) || path.startsWith(root + File.separator);
    }

    private void setNightMode(boolean nightMode) {
        StatusBarUtils.setStatusBarMode(this, nightMode);
        // In day mode only the status bar is set; the layout keeps its own colours.
        if (nightMode) {
            mRootView.setBackgroundResource(R.color.download_setting_bg_night);
            mToolbar.setBackgroundResource(R.color.download_setting_toolbar_bg_night);
            ViewUtils.setTextColor(mToolbar, mTextColor);
            mCurrentPathView.setTextColor(mTextColor);
        }
    }
}
