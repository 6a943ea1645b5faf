package com.vs.browser.bookmark.bookmarkhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.bookmark.R;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.website.IconUtils;
import com.vs.browser.dataprovider.website.WebsiteProvider;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions on a bookmark or history entry offered by the bookmark and history lists and the home
 * page: the add and edit bookmark dialog, adding to the speed dial and adding a home-screen
 * shortcut. A saved bookmark posts event 513 (bookmark edited), a new speed-dial site event 514.
 */
public final class BookmarkActions {

    private static final String MAIN_ACTIVITY = "com.vs.browser.MainActivity";

    private BookmarkActions() {
    }

    /**
     * Dialog that adds a bookmark. folderId is the folder chosen at first; -1 means the root.
     */
    public static void showAddBookmarkDialog(Context context, long folderId, String title, String url, Bitmap favicon) {
        showBookmarkDialog(context, false, -1L, folderId, title, url, favicon);
    }

    /**
     * Edit dialog of a history entry (id is the history entry's id). History entries cannot be
     * changed in BookmarkDatabase, so the edited title and URL are saved as a new bookmark.
     */
    public static void showEditDialog(Activity activity, long id, String title, String url, Bitmap favicon) {
        showBookmarkDialog(activity, false, -1L, -1L, title, url, favicon);
    }

    /**
     * Edit dialog of the URL bookmark id, which lies in folderId (0 = root). The folder can be
     * changed in the dialog; folderTitle is the name the caller shows for that folder.
     */
    public static void startEdit(Activity activity, long id, String title, String url, Bitmap favicon,
                                 long folderId, String folderTitle) {
        showBookmarkDialog(activity, true, id, folderId, title, url, favicon);
    }

    /**
     * Adds the site to the home page's speed dial, unless its URL is already there.
     */
    public static void addToSpeedDial(Context context, String title, String url) {
        Context appContext = context.getApplicationContext();
        WebsiteProvider speedDial = AppDataProvider.getInstance().getSpeedDial();
        if (speedDial.containsWebsite(url)) {
            Toast.makeText(appContext, R.string.hint_speeddial_url_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        Website website = new Website(null, TextUtils.isEmpty(title) ? url : title, url,
                IconUtils.randomColorString(context), speedDial.getMaxWebsiteSort() + 1);
        speedDial.saveWebsite(website);
        // 514: the home page reloads its speed dial.
        EventBus.getInstance().post(new EventMessage(514));
        Toast.makeText(appContext, R.string.bookmark_added_speeddial, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the launcher to pin a home-screen shortcut that opens the URL in the browser. Before
     * Android 8 ShortcutManagerCompat sends the INSTALL_SHORTCUT broadcast. Nothing happens when
     * the launcher takes no shortcuts.
     */
    public static void addToHome(Context context, String title, String url) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }

        // The launcher starts the exported MainActivity, which hands the intent to the browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(context, MAIN_ACTIVITY);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(TextUtils.isEmpty(title) ? url : title)
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_default_favicon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /**
     * The title, URL and folder dialog. An empty title or URL is refused and the dialog stays
     * open. With edit the bookmark id is changed, otherwise a bookmark is added.
     */
    private static void showBookmarkDialog(Context context, final boolean edit, final long id, long folderId,
                                           String title, String url, final Bitmap favicon) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dlg_bookmark_edit, null);
        final EditText titleInput = view.findViewById(R.id.bookmark_title);
        final EditText urlInput = view.findViewById(R.id.bookmark_url);
        final Spinner folderSpinner = view.findViewById(R.id.bookmark_folder);
        titleInput.setText(title);
        urlInput.setText(url);

        final ArrayList<Long> folderIds = new ArrayList<>();
        ArrayList<String> folderNames = new ArrayList<>();
        folderIds.add(0L);
        folderNames.add(context.getString(R.string.bookmark_root_folder));
        addFolders(0L, "", folderIds, folderNames);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, folderNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(adapter);
        int selected = folderIds.indexOf(folderId);
        folderSpinner.setSelection(selected >= 0 ? selected : 0);

        final Context appContext = context.getApplicationContext();
        new MaterialDialog.Builder(context)
                .theme(AppDataProvider.getInstance().getSettings().isNightMode() ? Theme.DARK : Theme.LIGHT)
                .title(edit ? R.string.bookmark_edit_title : R.string.bookmark_add)
                .customView(view, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .autoDismiss(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            String newTitle = titleInput.getText().toString().trim();
                            String newUrl = urlInput.getText().toString().trim();
                            if (TextUtils.isEmpty(newTitle)) {
                                titleInput.setError(appContext.getString(R.string.bookmark_title_empty));
                                return;
                            }
                            if (TextUtils.isEmpty(newUrl)) {
                                urlInput.setError(appContext.getString(R.string.bookmark_url_empty));
                                return;
                            }
                            // The lists open only URLs with a scheme, so "example.com" is stored as
                            // "http://example.com".
                            newUrl = StringUtils.formatUrl(newUrl);

                            int position = folderSpinner.getSelectedItemPosition();
                            long newFolderId = position >= 0 && position < folderIds.size() ? folderIds.get(position) : 0L;
                            BookmarkDatabase database = BookmarkDatabase.getInstance();
                            if (edit) {
                                database.updateBookmark(id, newTitle, newUrl, newFolderId);
                            } else {
                                database.addBookmark(newTitle, newUrl, newFolderId);
                            }
                            if (favicon != null) {
                                database.updateFavicon(newUrl, favicon);
                            }
                            // 513: the bookmark list reloads its current level.
                            EventBus.getInstance().post(new EventMessage(513));
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Appends the folders inside folderId, depth first, each indented one step more than its
     * parent.
     */
    private static void addFolders(long folderId, String indent, List<Long> ids, List<String> names) {
        List<Bookmark> children = BookmarkDatabase.getInstance().queryChildren(folderId);
        if (children == null) {
            return;
        }
        for (Bookmark child : children) {
            if (child.isBookmarkFolder()) {
                ids.add(child.getId());
                names.add(indent + "    " + child.getTitle());
                addFolders(child.getId(), indent + "    ", ids, names);
            }
        }
    }
}
