/*
 * A template for naming a folder: onCreate binds the title, name field and Done button and applies
 * the night colors, then onClick checks the trimmed name and hands it to the subclass's saveFolder
 * before returning RESULT_OK, so the caller knows to reload. Subclasses set the title text and any
 * starting name after calling super.onCreate, because the views are found there.
 */
package com.vs.browser.bookmark.addbookmark;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vs.browser.bookmark.R;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commontools.utils.StatusBarUtils;

/**
 * The folder name screen of AddBookmarkFolderActivity and EditBookmarkFolderActivity, in night
 * look with the extra "nightMode". The title closes it; Done refuses an empty name, else saves
 * the name and ends the screen with RESULT_OK.
 */
public abstract class BookmarkFolderActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Protected so subclasses can set the heading and fill in a starting name.
     */
    protected TextView mTitle;
    protected EditText mFolderName;
    private TextView mDone;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bookmark_folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitle = findViewById(R.id.title);
        mDone = findViewById(R.id.done);
        mFolderName = findViewById(R.id.folder_name);
        mTitle.setOnClickListener(this);
        mDone.setOnClickListener(this);

        // The night colors are applied once, here; without the extra the colors come from the
        // layout.
        if (getIntent().getBooleanExtra("nightMode", false)) {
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
            // Trimming makes a name of only spaces count as empty, and the trimmed text is what
            // saveFolder receives.
            String name = mFolderName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                mFolderName.setError(getString(R.string.bookmark_folder_name_empty));
                return;
            }
            saveFolder(name);
            // The result is set before finish so it reaches the caller's onActivityResult.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Stores the typed name (trimmed, not empty).
     */
    protected abstract void saveFolder(String name);
}
