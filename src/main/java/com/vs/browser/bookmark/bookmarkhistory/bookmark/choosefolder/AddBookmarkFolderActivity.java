package com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vs.browser.bookmark.R;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commontools.utils.StatusBarUtils;

/**
 * Creates a bookmark folder inside the folder given by the extras folderId (0 = root) and
 * folderTitle. Saving an empty name is refused; a created folder ends the screen with RESULT_OK.
 */
public class AddBookmarkFolderActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private TextView mTitle;
    private TextView mDone;
    private EditText mFolderName;
    private long mFolderId;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bookmark_folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean nightMode = intent.getBooleanExtra("nightMode", false);
        mFolderId = intent.getLongExtra("folderId", 0L);
        String folderTitle = intent.getStringExtra("folderTitle");

        mTitle = findViewById(R.id.title);
        mDone = findViewById(R.id.done);
        mFolderName = findViewById(R.id.folder_name);
        TextView parentFolder = findViewById(R.id.parent_folder);

        mTitle.setText(R.string.bookmark_folder_add);
        if (!TextUtils.isEmpty(folderTitle)) {
            parentFolder.setText(getString(R.string.bookmark_folder_parent, folderTitle));
            parentFolder.setVisibility(View.VISIBLE);
        }
        mTitle.setOnClickListener(this);
        mDone.setOnClickListener(this);

        if (nightMode) {
            StatusBarUtils.setStatusBarMode(this, true);
            findViewById(R.id.toolbar).setBackgroundResource(R.drawable.toolbar_bg_night);
            ((View) mFolderName.getParent()).setBackgroundResource(R.color.content_bg_night);
            int textColor = ContextCompat.getColor(mContext, R.color.gray_B9B9B9);
            mTitle.setTextColor(textColor);
            mFolderName.setTextColor(textColor);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTitle) {
            finish();
        } else if (view == mDone) {
            String name = mFolderName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                mFolderName.setError(getString(R.string.bookmark_folder_name_empty));
                return;
            }
            BookmarkDatabase.getInstance().addFolder(name, mFolderId);
            setResult(RESULT_OK);
            finish();
        }
    }
}
