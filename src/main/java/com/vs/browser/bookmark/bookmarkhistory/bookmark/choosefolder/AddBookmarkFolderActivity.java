/*
 * Creates a bookmark folder. onCreate reads the parent folder from the launching intent and labels
 * the form, and saveFolder overrides the shared folder screen's hook to add the named folder at
 * the end of that parent.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vs.browser.bookmark.R;
import com.vs.browser.bookmark.addbookmark.BookmarkFolderActivity;
import com.vs.browser.core.db.BookmarkDatabase;

/**
 * Creates a bookmark folder inside the folder given by the extras folderId (0 = root) and
 * folderTitle.
 */
public class AddBookmarkFolderActivity extends BookmarkFolderActivity {

    private long mFolderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives 0, so the folder is created at the root.
        mFolderId = intent.getLongExtra("folderId", 0L);
        String folderTitle = intent.getStringExtra("folderTitle");

        mTitle.setText(R.string.bookmark_folder_add);
        // Without a parent title the parent line is left as the layout sets it.
        if (!TextUtils.isEmpty(folderTitle)) {
            TextView parentFolder = findViewById(R.id.parent_folder);
            parentFolder.setText(getString(R.string.bookmark_folder_parent, folderTitle));
            parentFolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void saveFolder(String name) {
        BookmarkDatabase.getInstance().addFolder(name, mFolderId);
    }
}
