/*
 * Reuses the folder name screen for renaming: it reads the folder's id and current name from the
 * extras and fills them in, and saveFolder writes the new name to that id in BookmarkDatabase.
 */
package com.vs.browser.bookmark.addbookmark;

import android.content.Intent;
import android.os.Bundle;

import com.vs.browser.bookmark.R;
import com.vs.browser.core.db.BookmarkDatabase;

/**
 * Renames the bookmark folder given by the extras id and title.
 */
public class EditBookmarkFolderActivity extends BookmarkFolderActivity {

    private long mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra, -1 is passed to updateFolder as it is.
        mId = intent.getLongExtra("id", -1L);
        String title = intent.getStringExtra("title");

        mTitle.setText(R.string.bookmark_folder_edit);
        // The name is filled in only on first creation, so after re-creation the EditText keeps
        // the text the user has typed.
        if (savedInstanceState == null && title != null) {
            mFolderName.setText(title);
            mFolderName.setSelection(title.length());
        }
    }

    @Override
    protected void saveFolder(String name) {
        BookmarkDatabase.getInstance().updateFolder(mId, name);
    }
}
