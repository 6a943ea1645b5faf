/*
 * Builds two panels once, each inflated into its own container, and shows at most one of them:
 * opening either hides the other without animation. Every tap on an entry or a container's root
 * view goes to onItemClick by view id, which closes or switches panels, or else closes both and
 * hands the id to doAction. Entry states are read again from the UI settings, the web settings and
 * the current tab each time a panel opens. Screen-wide changes go to the PopupMenuListener; other
 * actions start activities, change settings, or use the event bus for screenshots.
 */
package com.vs.browser.ui.popupmenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.eventbus.annotation.EventSubscriber;
import com.onbibi.browser.R;
import com.pure.browser.screenshot.ScreenshotStore;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkActions;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tab.ITabPage;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.browser.qrcode.QRCodeActivity;
import com.vs.browser.settings.CategorySettingsActivity;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The browser menu: a grid of entries over the page (menu container) and a second level with the
 * page tools (sub-menu container). Both close on a tap outside their panel and on back.
 * Entries act on the current tab of the tab model.
 */
public class PopupMenuManager {

    /**
     * What the activity does for the entries that change the browser screen itself.
     */
    public interface PopupMenuListener {
        void onFindInPage();

        void onNightModeChanged(boolean nightMode);

        void onExit();

        void onFullScreenChanged(boolean fullScreen);
    }

    /**
     * Length in milliseconds of both the slide-in and the fade-out.
     */
    private static final long ANIMATION_DURATION = 200L;

    private Activity mActivity;
    private TabModelSelector mTabModel;
    private ViewGroup mMenuContainer;
    private ViewGroup mSubMenuContainer;
    private PopupMenuListener mListener;

    /**
     * The panels inside the containers carry the slide-in and the night background, while the
     * containers carry the visibility.
     */
    private View mMenuPanel;
    private View mSubMenuPanel;

    private TextView mBookmarksItem;
    private TextView mHistoryItem;
    private TextView mAddBookmarkItem;
    private TextView mDownloadsItem;
    private TextView mNightModeItem;
    private TextView mNoImageItem;
    private TextView mIncognitoItem;
    private TextView mFullScreenItem;
    private TextView mSettingsItem;
    private TextView mScanItem;
    private TextView mToolsItem;
    private TextView mExitItem;

    private TextView mFindItem;
    private TextView mDesktopItem;
    private TextView mPageInfoItem;
    private TextView mSaveOfflineItem;
    private TextView mScreenshotItem;

    // Set while this menu waits for the capture it asked for (771 -> 772).
    private boolean mScreenshotPending;

    public PopupMenuManager(Activity activity, TabModelSelector tabModel, ViewGroup menuContainer,
                            ViewGroup subMenuContainer, PopupMenuListener listener) {
        mActivity = activity;
        mTabModel = tabModel;
        mMenuContainer = menuContainer;
        mSubMenuContainer = subMenuContainer;
        mListener = listener;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View menu = inflater.inflate(R.layout.popup_menu, mMenuContainer, false);
        mMenuContainer.addView(menu);
        View subMenu = inflater.inflate(R.layout.popup_sub_menu, mSubMenuContainer, false);
        mSubMenuContainer.addView(subMenu);
        // Both containers start hidden; showMenu and showSubMenu make them visible.
        mMenuContainer.setVisibility(View.GONE);
        mSubMenuContainer.setVisibility(View.GONE);

        mMenuPanel = menu.findViewById(R.id.pm_panel);
        mSubMenuPanel = subMenu.findViewById(R.id.pm_sub_panel);

        mBookmarksItem = menu.findViewById(R.id.pm_bookmarks);
        mHistoryItem = menu.findViewById(R.id.pm_history);
        mAddBookmarkItem = menu.findViewById(R.id.pm_add_bookmark);
        mDownloadsItem = menu.findViewById(R.id.pm_downloads);
        mNightModeItem = menu.findViewById(R.id.pm_night_mode);
        mNoImageItem = menu.findViewById(R.id.pm_no_image);
        mIncognitoItem = menu.findViewById(R.id.pm_incognito);
        mFullScreenItem = menu.findViewById(R.id.pm_full_screen);
        mSettingsItem = menu.findViewById(R.id.pm_settings);
        mScanItem = menu.findViewById(R.id.pm_scan_qrcode);
        mToolsItem = menu.findViewById(R.id.pm_tools);
        mExitItem = menu.findViewById(R.id.pm_exit);

        mFindItem = subMenu.findViewById(R.id.pm_find_in_page);
        mDesktopItem = subMenu.findViewById(R.id.pm_desktop_site);
        mPageInfoItem = subMenu.findViewById(R.id.pm_page_info);
        mSaveOfflineItem = subMenu.findViewById(R.id.pm_save_offline);
        mScreenshotItem = subMenu.findViewById(R.id.pm_screenshot);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v.getId());
            }
        };
        // The two root views get the same listener as the entries, so taps on them also arrive in
        // onItemClick by id.
        menu.setOnClickListener(clickListener);
        subMenu.setOnClickListener(clickListener);
        TextView[] items = new TextView[]{mBookmarksItem, mHistoryItem, mAddBookmarkItem,
                mDownloadsItem, mNightModeItem, mNoImageItem, mIncognitoItem, mFullScreenItem,
                mSettingsItem, mScanItem, mToolsItem, mExitItem, mFindItem, mDesktopItem,
                mPageInfoItem, mSaveOfflineItem, mScreenshotItem};
        for (TextView item : items) {
            item.setOnClickListener(clickListener);
        }
    }

    public boolean isMenuShowing() {
        return mMenuContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isSubMenuShowing() {
        return mSubMenuContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the menu with the current state of the switches; an open sub-menu closes.
     */
    public void showMenu() {
        // Closed without animation first, so after this call only the menu is visible.
        if (isSubMenuShowing()) {
            hideSubMenu(false);
        }
        // States are refreshed before the panel is shown and animated, so it never appears with
        // old switch states.
        updateMenu();
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuPanel.startAnimation(createSlideIn());
    }

    public void hideMenu(boolean animate) {
        hide(mMenuContainer, animate);
    }

    public void hideSubMenu(boolean animate) {
        hide(mSubMenuContainer, animate);
    }

    private void showSubMenu() {
        // Mirrors showMenu: the main menu closes at once before the tool entries are refreshed and
        // shown.
        hideMenu(false);
        updateSubMenu();
        mSubMenuContainer.setVisibility(View.VISIBLE);
        mSubMenuPanel.startAnimation(createSlideIn());
    }

    /**
     * The container is gone at once; with animate it fades out while it is drawn one last time.
     */
    private void hide(ViewGroup container, boolean animate) {
        // Hiding a hidden container does nothing, so onItemClick can call both hides without
        // checking.
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animate) {
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(ANIMATION_DURATION);
            container.startAnimation(fadeOut);
        }
        container.setVisibility(View.GONE);
    }

    private Animation createSlideIn() {
        // Moves the panel from one of its own heights below its place (y 1) up to its place (y 0),
        // with no horizontal movement.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(ANIMATION_DURATION);
        return slideIn;
    }

    private UiSettings getUiSettings() {
        return AppDataProvider.getInstance().getSettings();
    }

    private IWebSettings getWebSettings() {
        return BrowserCore.getInstance().getSettings();
    }

    private boolean isNightMode() {
        return getUiSettings().isNightMode();
    }

    /**
     * The web page of the current tab, or null when the tab shows the home page or there is none.
     */
    private KWebPage getCurrentWebPage() {
        Tab tab = mTabModel.getCurrentTab();
        // Native pages and page objects that are not a KWebPage both count as no web page, so
        // every page action below checks for null.
        if (tab == null || tab.isNativePage()) {
            return null;
        }
        ITabPage page = tab.getWebPage();
        return page instanceof KWebPage ? (KWebPage) page : null;
    }

    private void updateMenu() {
        boolean night = isNightMode();
        boolean webPage = getCurrentWebPage() != null;
        mMenuPanel.setBackgroundColor(color(night ? R.color.pm_panel_bg_night : R.color.pm_panel_bg));
        updateItem(mBookmarksItem, true, false, night);
        updateItem(mHistoryItem, true, false, night);
        // Add bookmark needs a web page; the other main entries are always enabled, and only night
        // mode, no image, incognito and full screen can show as selected.
        updateItem(mAddBookmarkItem, webPage, false, night);
        updateItem(mDownloadsItem, true, false, night);
        updateItem(mNightModeItem, true, night, night);
        // On for any block mode other than Default, not only BlockImage.
        updateItem(mNoImageItem, true,
                getWebSettings().getBlockImageMode() != IWebSettings.BlockImageMode.Default, night);
        updateItem(mIncognitoItem, true, getWebSettings().isIncognitoMode(), night);
        updateItem(mFullScreenItem, true, getUiSettings().isFullscreen(), night);
        updateItem(mSettingsItem, true, false, night);
        updateItem(mScanItem, true, false, night);
        updateItem(mToolsItem, true, false, night);
        updateItem(mExitItem, true, false, night);
    }

    private void updateSubMenu() {
        boolean night = isNightMode();
        KWebPage page = getCurrentWebPage();
        boolean webPage = page != null;
        mSubMenuPanel.setBackgroundColor(color(night ? R.color.pm_panel_bg_night : R.color.pm_panel_bg));
        updateItem(mFindItem, webPage, false, night);
        // Desktop is selected only for a web page that uses the desktop user agent; the webPage
        // check keeps the call off null.
        updateItem(mDesktopItem, webPage, webPage && page.isDesktopUserAgent(), night);
        updateItem(mPageInfoItem, webPage, false, night);
        updateItem(mSaveOfflineItem, webPage, false, night);
        // Screenshot needs only a current tab, so it stays enabled on the home page while the page
        // tools grey out.
        updateItem(mScreenshotItem, mTabModel.getCurrentTab() != null, false, night);
    }

    /**
     * A switched-on entry is selected (highlighted icon and text); a disabled one is grey.
     */
    private void updateItem(TextView item, boolean enabled, boolean checked, boolean night) {
        // Disabled views do not fire their click listener, so greyed entries never reach doAction.
        // doAction still checks the page, because it reads the page again at tap time.
        item.setEnabled(enabled);
        item.setSelected(checked);
        int textColorRes;
        // Disabled wins over checked: an entry both disabled and switched on is grey. Example:
        // with night on, an enabled entry that is not checked gets pm_text_night.
        if (!enabled) {
            textColorRes = R.color.pm_text_disabled;
        } else if (checked) {
            textColorRes = R.color.pm_text_on;
        } else {
            textColorRes = night ? R.color.pm_text_night : R.color.pm_text;
        }
        item.setTextColor(color(textColorRes));
    }

    private int color(int resId) {
        return ContextCompat.getColor(mActivity, resId);
    }

    private void toast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    private void onItemClick(int id) {
        if (id == R.id.pm_mask) {
            hideMenu(true);
        } else if (id == R.id.pm_sub_mask) {
            hideSubMenu(true);
        } else if (id == R.id.pm_tools) {
            showSubMenu();
        } else {
            // Both panels close without animation before the action, so no part of the menu covers
            // the activity, dialog or toast that the action brings up.
            hideMenu(false);
            hideSubMenu(false);
            doAction(id);
        }
    }

    private void doAction(int id) {
        // Read once before any branch: the night-mode entry flips this value, and the bookmark,
        // history and downloads pages open in this mode.
        boolean night = isNightMode();
        if (id == R.id.pm_bookmarks) {
            BookmarkHistoryActivity.startActivity(mActivity, BookmarkHistoryActivity.PAGE_BOOKMARK, night);
        } else if (id == R.id.pm_history) {
            BookmarkHistoryActivity.startActivity(mActivity, BookmarkHistoryActivity.PAGE_HISTORY, night);
        } else if (id == R.id.pm_add_bookmark) {
            KWebPage page = getCurrentWebPage();
            if (page != null) {
                BookmarkActions.showAddBookmarkDialog(mActivity, -1L, page.getTitle(), page.getUrl(),
                        page.getFavicon());
            }
        } else if (id == R.id.pm_downloads) {
            DownloadManagerUtils.openManagerPage(mActivity, 0, night);
        } else if (id == R.id.pm_night_mode) {
            boolean nightMode = !night;
            // The UI setting is stored first and the web settings second; the listener is told
            // last, when both already hold the new value.
            getUiSettings().setNightMode(nightMode);
            // Pages follow through the web settings' listeners.
            getWebSettings().setNightMode(nightMode);
            mListener.onNightModeChanged(nightMode);
        } else if (id == R.id.pm_no_image) {
            // True when images are shown now (Default), so the tap turns blocking on; from
            // BlockImage, or from any other mode, the tap returns to Default. The toast names the
            // new state.
            boolean blockImage = getWebSettings().getBlockImageMode() == IWebSettings.BlockImageMode.Default;
            getWebSettings().setBlockImageMode(blockImage ? IWebSettings.BlockImageMode.BlockImage
                    : IWebSettings.BlockImageMode.Default);
            toast(mActivity.getString(blockImage ? R.string.pm_no_image_on : R.string.pm_no_image_off));
        } else if (id == R.id.pm_incognito) {
            // Toggles from the web settings' incognito flag, which is also what the menu shows as
            // selected.
            setIncognito(!getWebSettings().isIncognitoMode());
        } else if (id == R.id.pm_full_screen) {
            boolean fullScreen = !getUiSettings().isFullscreen();
            getUiSettings().setFullscreen(fullScreen);
            mListener.onFullScreenChanged(fullScreen);
        } else if (id == R.id.pm_settings) {
            CategorySettingsActivity.startActivity(mActivity);
        } else if (id == R.id.pm_scan_qrcode) {
            QRCodeActivity.startActivity(mActivity);
        } else if (id == R.id.pm_exit) {
            mListener.onExit();
        } else if (id == R.id.pm_find_in_page) {
            mListener.onFindInPage();
        } else if (id == R.id.pm_desktop_site) {
            KWebPage page = getCurrentWebPage();
            if (page != null) {
                page.setUseDesktopUserAgent(!page.isDesktopUserAgent(), true);
            }
        } else if (id == R.id.pm_page_info) {
            KWebPage page = getCurrentWebPage();
            if (page != null) {
                page.showWebPageInfo();
            }
        } else if (id == R.id.pm_save_offline) {
            savePageOffline();
        } else if (id == R.id.pm_screenshot) {
            takeScreenshot();
        }
    }

    /**
     * Incognito on: nothing is kept (history, form data, passwords) and an incognito tab opens.
     * Off: the normal tabs are shown again.
     */
    private void setIncognito(boolean incognito) {
        getWebSettings().setIncognitoMode(incognito);
        // Turning it off switches tabs only when an incognito tab is selected: the normal model's
        // tab at its index is chosen, or a normal new tab page opens when there is none. With a
        // normal tab already selected, only the setting changes.
        if (incognito) {
            mTabModel.getTabCreator(true).launchNtp();
        } else if (mTabModel.isIncognitoSelected()) {
            TabModel normalTabs = mTabModel.getModel(false);
            Tab tab = normalTabs.getTabAt(normalTabs.getIndex());
            if (tab != null) {
                mTabModel.selectTab(tab);
            } else {
                mTabModel.getTabCreator(false).launchNtp();
            }
        }
    }

    /**
     * Saves the page as a web archive named after its title and lists it in the download
     * manager's offline pages. Saving the same title again replaces the file and its entry.
     */
    private void savePageOffline() {
        final KWebPage page = getCurrentWebPage();
        if (page == null) {
            return;
        }
        // The url is read now, before the save's callback runs, so the stored entry names the page
        // that was saved even if the tab moves on meanwhile.
        final String url = page.getUrl();
        File folder = getFolder("offline");
        // exists is checked first because mkdirs returns false for a folder that is already there;
        // only a missing folder that cannot be made stops the save.
        if (!folder.exists() && !folder.mkdirs()) {
            toast(mActivity.getString(R.string.pm_save_offline_failed));
            return;
        }
        File file = new File(folder, toFileName(page.getTitle(), url) + ".mht");
        page.saveWebArchive(file.getAbsolutePath(), false, new ResultCallback<String>() {
            @Override
            public void onResult(String path) {
                // A path that is null or empty, or that names no file, counts as a failure, and
                // nothing is stored then.
                File saved = TextUtils.isEmpty(path) ? null : new File(path);
                if (saved == null || !saved.exists()) {
                    toast(mActivity.getString(R.string.pm_save_offline_failed));
                    return;
                }
                // The size and time come from the file as written and from the moment the callback
                // runs.
                OfflinePage offlinePage = new OfflinePage(null, saved.getName(), saved.getAbsolutePath(),
                        url, saved.length(), System.currentTimeMillis());
                AppDataProvider.getInstance().getDataManager().saveOfflinePage(offlinePage);
                toast(mActivity.getString(R.string.pm_saved_offline));
            }
        });
    }

    /**
     * Asks the activity for a capture of the page (771). Its answer (772) arrives during the post,
     * on the main thread, so this listens only around it.
     */
    private void takeScreenshot() {
        // A capture that fails leaves nothing behind, so an older picture is never saved.
        ScreenshotStore.getInstance().clear();
        // The finally block unregisters and clears the flag even when post throws, so this menu is
        // never left subscribed or waiting for a later reply.
        mScreenshotPending = true;
        EventBus.getInstance().register(this);
        try {
            EventBus.getInstance().post(new EventMessage(771));
        } finally {
            EventBus.getInstance().unregister(this);
            mScreenshotPending = false;
        }
    }

    @EventSubscriber
    public void onScreenshotEvent(EventMessage message) {
        // Other event types are ignored, and so is a reply that arrives when no capture is
        // pending.
        if (message.getType() != 772 || !mScreenshotPending) {
            return;
        }
        // Cleared at once so a second reply within the same post is not handled twice.
        mScreenshotPending = false;
        // A null bitmap in the store means no capture came back.
        if (ScreenshotStore.getInstance().bitmap == null) {
            toast(mActivity.getString(R.string.pm_screenshot_failed));
            return;
        }
        // Locale.US keeps the digits ASCII. Names have one-second resolution
        // (screenshot_yyyyMMdd_HHmmss.png filled with the current time), so two captures within
        // the same second get the same path.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(getFolder("Screenshots"), "screenshot_" + time + ".png");
        // 773: the activity writes the stored picture to the path.
        EventBus.getInstance().post(new EventMessage(773, file.getAbsolutePath()));
        // The picture is dropped after the write request, so the store does not keep it.
        ScreenshotStore.getInstance().clear();
        // The file is checked right after the post, so the toast reflects only a write that
        // finished during that post.
        if (file.exists()) {
            toast(mActivity.getString(R.string.pm_screenshot_saved, file.getAbsolutePath()));
        } else {
            toast(mActivity.getString(R.string.pm_screenshot_failed));
        }
    }

    /**
     * A folder of the app's external files, or of its internal files when there is no external
     * storage.
     */
    private File getFolder(String name) {
        Context context = mActivity.getApplicationContext();
        // getExternalFilesDir gives null when shared storage is not available. The internal
        // fallback is only a path and is not created here; savePageOffline creates its folder
        // itself.
        File folder = context.getExternalFilesDir(name);
        if (folder == null) {
            folder = new File(context.getFilesDir(), name);
        }
        return folder;
    }

    /**
     * The title (or the url when it has none) without the characters file names cannot hold.
     */
    private static String toFileName(String title, String url) {
        String name = TextUtils.isEmpty(title) ? url : title;
        // Each run of the characters \ / : * ? " < > | or of whitespace becomes one space.
        // Example: "a/b: c" gives "a b c". A null title together with a null url gives "".
        name = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]+", " ").trim();
        // Longer names are cut to 64 characters and trimmed again, since the cut can end on a
        // space.
        if (name.length() > 64) {
            name = name.substring(0, 64).trim();
        }
        // A name that is empty after cleaning falls back to "page"; for example a title of only
        // "///" gives " ", which trims to "".
        return TextUtils.isEmpty(name) ? "page" : name;
    }
}
