/*
 * Hosts the browser screen: onCreate finds the views, builds the UI managers around the shared tab
 * selector, restores tabs, applies the night mode, rotation and fullscreen settings, registers
 * with the event bus and then hands on the launch intent. Settings and screenshot events from the
 * bus arrive in two subscriber methods that switch on integer types. Each back press closes one
 * open overlay, in a fixed order, before it navigates, closes a child tab or runs the double-press
 * exit. onDestroy detaches listeners and delegates, and it stops the download service only when no
 * download is active.
 */
package com.vs.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.eventbus.annotation.EventSubscriber;
import com.onbibi.browser.R;
import com.pure.browser.screenshot.ScreenshotCapturer;
import com.pure.browser.screenshot.ScreenshotHelper;
import com.pure.browser.screenshot.ScreenshotSaver;
import com.pure.browser.screenshot.ScreenshotStore;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.nativepage.NativePageRegistry;
import com.vs.browser.core.impl.sniffer.resource.ResourceInfo;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.downloadprovider.DownloadService;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.browser.ui.bottombar.MultiBottombar;
import com.vs.browser.ui.compositor.CompositorViewHolder;
import com.vs.browser.ui.findinpage.FindInPageToolbarManager;
import com.vs.browser.ui.fullscreen.FullScreenManager;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.browser.ui.homeview.HomeViewController;
import com.vs.browser.ui.multiwindow.MultiWindowManager;
import com.vs.browser.ui.popupmenu.PopupMenuManager;
import com.vs.browser.ui.searchinput.SearchInputManager;
import com.vs.browser.ui.sniffer.SnifferManager;
import com.vs.browser.ui.toolbar.Toolbar;
import com.vs.browser.ui.toolbar.ToolbarListener;
import com.vs.browser.ui.toolbar.ToolbarManager;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.log.Logger;
import com.vs.commontools.utils.DensityUtil;
import com.vs.commontools.utils.DeviceUtils;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ThreadUtils;

public class BrowserActivity extends BaseBrowserActivity implements BrowserDelegate {

    /**
     * Largest gap in milliseconds between two back presses that still counts as a double press.
     */
    private static final long EXIT_WAIT_TIME = 2000L;

    private FrameLayout mRootLayout;
    private View mToolbarContainer;
    private Toolbar mToolbar;
    private MultiBottombar mMultiBottombar;

    /**
     * Reference time for the double-press check; it is set only when the hint is shown.
     */
    private long mLastBackPressTime = 0;
    private ToolbarManager mToolbarManager;
    private CompositorViewHolder mCompositorView;
    private HomeViewController mHomeViewManager;
    private PopupMenuManager mPopupMenuManager;
    private MultiWindowManager mMultiWindowManager;
    private FindInPageToolbarManager mFindToolbarManager;
    private SearchInputManager mSearchInputManager;
    private SnifferManager mSnifferManager;
    private FullScreenManager mFullScreenManager;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Height in pixels (150 dp) by which the root view must exceed the compositor before the
     * keyboard is taken to be open.
     */
    private int mKeyboardHeightThreshold;
    /**
     * System UI visibility read from the decor view in initFullScreen; setFullScreen(false)
     * restores it.
     */
    private int mOriginSystemUiVisibility;

    /**
     * Double-press exit. User data is cleared only by the press that finishes, not by the first
     * press that only shows the hint.
     */
    private void exitApp() {
        long currentTime = System.currentTimeMillis();
        // mLastBackPressTime starts at 0, so the first press always shows the hint. For example, a press
        // at 10000 shows the hint, a press at 11500 (gap 1500) finishes, and a press at 12500
        // instead (gap 2500) shows the hint again and becomes the new reference.
        if (currentTime - mLastBackPressTime >= EXIT_WAIT_TIME) {
            //提示用户一次
            Toast.makeText(mContext, R.string.g9, Toast.LENGTH_LONG).show();
            mLastBackPressTime = currentTime;

        } else {
            clearUserDataIfNeeded();
            finish();
        }
    }

    private void exitAppWithoutHint() {
        // The activity finishes at once after the optional data clear. The process is ended 300 ms
        // later only when no download is active, so a running download keeps the process alive.
        clearUserDataIfNeeded();
        finish();
        if (!DownloadManagerUtils.hasActiveTasks()) {
            DownloadService.stop(mContext);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 300);
        }
    }

    private void initBottombar() {
        mMultiBottombar.setBrowserDelegate(this);
        // Bar mode comes from settings; event 257 applies a changed mode again through the same
        // showBar call.
        mMultiBottombar.showBar(mAppSettings.getBottombarMode());
    }

    private void initCompositorViewHolder() {
        // The same dimension resource R.dimen.f5 is also given to the fullscreen manager together
        // with the toolbar container.
        mCompositorView.initialize(mTabModelSelector, R.dimen.f5);
    }

    private void initFullScreen() {
        // Read before any fullscreen flags are set, so turning fullscreen off later returns to
        // this starting state.
        mOriginSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (mAppSettings.isFullscreen()) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(true);
                }
            });
        }

    }

    private void initNativePage() {
        mHomeViewManager = new HomeViewController(BrowserActivity.this);
        mHomeViewManager.setBrowserDelegate(this);
        // The home view and its title go into the static registry, which releaseNativePage clears
        // on destroy.
        NativePageRegistry.setHomeView(mHomeViewManager.getView());
        NativePageRegistry.setHomeTitle(mContext.getString(R.string.f3));
    }

    /**
     * A swipe from the left edge view that ends a quarter of the screen away goes back on the
     * current tab; one from the right edge goes forward. The edges follow the setting (event 263).
     */
    private void initSlideBack() {
        View.OnTouchListener edgeSwipe = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean fromLeft = v.getId() == R.id.qg;
                // X is relative to the touched edge view. For the right edge it is negated, so a
                // leftward drag gives a positive distance. Example: on a screen 1080 px wide the
                // threshold is 270; lifting at x=300 on the left view goes back, and lifting at
                // x=-300 on the right view goes forward.
                float distance = fromLeft ? event.getX() : -event.getX();
                Tab tab = mTabModelSelector.getCurrentTab();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && tab != null
                        && distance > DensityUtil.getScreenWidth(mContext) / 4) {
                    if (fromLeft) {
                        tab.goBack();
                    } else {
                        tab.goForward();
                    }
                }
                // True is returned for every event so the edge view keeps getting the gesture up
                // to ACTION_UP, even when no navigation follows.
                return true;
            }
        };
        findViewById(R.id.qg).setOnTouchListener(edgeSwipe);
        findViewById(R.id.qh).setOnTouchListener(edgeSwipe);
        // The current slide-back setting is applied at startup by passing the settings handler a
        // new event 263.
        onSettingsChanged(new EventMessage(263));
    }

    private void initToolbarManager() {
        // On every tab switch, the status bar and bottom bar follow the new tab. The root
        // background is left unchanged (updateBackground false).
        mToolbarManager = new ToolbarManager(mToolbar, mMultiBottombar, mTabModelSelector, new ToolbarListener() {

            @Override
            public void onTabChanged(Tab tab) {
                ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
                setStatusBarTheme(tab, themeInfo, false);
                mMultiBottombar.applyTheme(tab, themeInfo);
                // The null check covers tab changes that arrive before initNativePage has created
                // the controller, because it runs after this manager is built.
                if (tab != null && tab.isNativePage() && mHomeViewManager != null) {
                    mHomeViewManager.dismissOverlay();
                }
            }
        });
        mToolbar.setDelegate(this);
    }

    private void initViews() {
        mRootLayout = findViewById(R.id.kt);
        mCompositorView = findViewById(R.id.d6);
        mToolbarContainer = findViewById(R.id.p9);
        mToolbar = findViewById(R.id.p8);
        mMultiBottombar = findViewById(R.id.ih);
    }

    private void initializeState() {
        if (!mAppSettings.isRestoreTabOnStart()) {
            // With restore turned off, stored state is cleared first; the same loadState and
            // restoreTabs path then runs either way.
            mTabModelSelector.clearState();
        }
        mTabModelSelector.loadState();
        mTabModelSelector.restoreTabs(true);

        boolean hasExistingTabs = mTabModelSelector.getCurrentModel().getCount() > 0
                || mTabModelSelector.getRestoredTabCount() > 0;
        // getTabCreator takes the incognito flag, as in onAddNewTab, so false opens the new tab
        // page in the normal model. This happens when the current model has no tabs and none were
        // restored, or when the total count is zero.
        if (!hasExistingTabs || mTabModelSelector.getTotalTabCount() == 0) {
            mTabModelSelector.getTabCreator(false).launchNtp();
        }

    }

    private void onNightModeChange(boolean nightMode) {
        // The theme is applied again everywhere the mode shows: status bar with the root
        // background repainted, toolbar, bottom bar, home view and search input. It is called at
        // startup, from the popup menu, and from event 264 with false.
        Tab tab = mTabModelSelector.getCurrentTab();
        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();

        setStatusBarTheme(tab, themeInfo, true);
        mToolbar.setNightMode(nightMode);
        boolean nativePage = tab != null && tab.isNativePage();
        boolean highlight = mWebSettings.isTitleHighlight();
        mMultiBottombar.applyDisplayMode(nativePage, nightMode, highlight);
        if (mHomeViewManager != null) {
            mHomeViewManager.setNightMode(nightMode);
        }
        mSearchInputManager.onNightModeChanged(nightMode, themeInfo);
    }

    private void onRotationChange(int rotation) {
        // Maps the stored setting to an orientation: 0 follows the user, 1 locks landscape and 2
        // locks portrait. Any other value leaves the current request unchanged.
        if(rotation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if(rotation == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(rotation == 2){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void releaseCompositorViewHolder() {
        if (mCompositorView != null) {
            mCompositorView.release();
            // Nulled, so a second release call does nothing.
            mCompositorView = null;
        }
    }

    private void releaseNativePage() {
        NativePageRegistry.clear();
        mHomeViewManager.release();
    }

    private void releaseToolbarManager() {
        if (mToolbarManager != null) {
            mToolbarManager.release();
            mToolbarManager = null;
        }

        // Delegates are cleared so the toolbar and bottom bar stop calling back into this activity
        // after destroy.
        if (mToolbar != null) {
            mToolbar.setDelegate(null);
        }
        if (mMultiBottombar != null) {
            mMultiBottombar.setBrowserDelegate(null);
        }
    }

    /**
     * 沉浸式状态栏
     */
    private void setStatusBarTheme(Tab tab, ThemeInfo themeInfo, boolean updateBackground) {
        // With a null tab, nothing changes. updateBackground also repaints the root background. The status
        // bar uses the theme colour only when the setting asks for it or the tab is a native page;
        // otherwise it uses the fixed colour.
        if (tab != null) {
            boolean nativePage = tab.isNativePage();
            // true 是夜间模式
            if (mAppSettings.isNightMode()) {
                // Night mode ignores the theme info and uses only fixed resources.
                StatusBarUtils.setStatusBarMode(this, true);
                if (updateBackground) {
                    mRootLayout.setBackgroundResource(R.color.b9);
                }
            } else {
                // false 非夜间模式
                // 是否使用主题色
                boolean useColor = mAppSettings.isUseThemeColor();

                //如果不为空也不为默认
                if (themeInfo != null && !themeInfo.isDefault()) {
                    // isBlack is passed to the status bar only with a non-default theme; every
                    // fallback colour passes false.
                    boolean isBlack = themeInfo.isAmoledBlack();
                    if (updateBackground) {
                        mRootLayout.setBackground(themeInfo.getThemeDrawable(mContext));
                    }
                    if (useColor) {
                        StatusBarUtils.setStatusBarColor(this, isBlack, themeInfo.getStatusBarColor());
                    } else {
                        if (nativePage) {
                            StatusBarUtils.setStatusBarColor(this, isBlack, themeInfo.getStatusBarColor());
                        } else {
                            StatusBarUtils.setStatusBarColor(this, false, ContextCompat.getColor(this, R.color.ee));
                        }
                    }
                } else {
                    StatusBarUtils.setStatusBarColor(this, false, ContextCompat.getColor(this, R.color.ee));
                    if (updateBackground) {
                        mRootLayout.setBackgroundResource(R.color.b7);
                    }
                }
            }
        }
    }

    private void clearUserDataIfNeeded() {
        // Runs only when the clear-on-exit setting is on. It clears bookmarks, search history,
        // cookies, the data cleaner's data and the current tab's data, in that order. The first
        // exception stops the rest and is only printed, so the exit still goes ahead.
        if (mAppSettings.isClearHistoryOnExit()) {
            try {
                BookmarkDatabase.getInstance().clear();
                AppDataProvider.getInstance().getSearchHistory().clear();
                BrowserCore.getInstance().getCookieManager().clearAll();
                BrowserCore.getInstance().getDataCleaner().clearAll();
                Tab tab = mTabModelSelector.getCurrentTab();
                if (tab != null) {
                    tab.clearData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a9;
    }

    void initFindToolbarManager() {
        // This is built after the popup menu, which is safe because the menu's find callback reads
        // mFindToolbarManager only when the user picks that action.
        mFindToolbarManager = new FindInPageToolbarManager(this, mTabModelSelector, null);
    }

    void initFullscreenManager() {
        // Must run after initCompositorViewHolder and initToolbarManager, because both the
        // compositor and the toolbar manager are given this manager.
        mFullScreenManager = new FullScreenManager(this, mTabModelSelector, mToolbarContainer, R.dimen.f5
                , mMultiBottombar, R.dimen.bb);
        mCompositorView.setFullscreenManager(mFullScreenManager);
        mToolbarManager.setFullScreenManager(mFullScreenManager);
    }

    /**
     * 键盘弹出相关操作
     */
    void initKeyboardEvent() {
        mKeyboardHeightThreshold = DensityUtil.dp2px(mContext, 150.0F);
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // When the soft keyboard shrinks the window, the compositor loses height while
                    // the root view keeps its own. Example: root 2000, compositor 1400, threshold
                    // 450 gives a gap of 600, so the bar hides. A gap of 300 shows the bar again.
                    int heightDiff = mCompositorView.getRootView().getHeight() - mCompositorView.getHeight();
                    if (heightDiff > mKeyboardHeightThreshold) {
                        mMultiBottombar.setVisibility(View.GONE);
                    } else {
                        mMultiBottombar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        };
        // Removed again by releaseKeyboardEvent from onDestroy.
        mCompositorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    void initMultiWindowManager() {
        mMultiWindowManager = new MultiWindowManager(this, mTabModelSelector, findViewById(R.id.ij));
    }

    void initPopupMenuManager() {
        mPopupMenuManager = new PopupMenuManager(this, mTabModelSelector, findViewById(R.id.jy),
                findViewById(R.id.p_), new PopupMenuManager.PopupMenuListener() {
            @Override
            public void onFindInPage() {
                mFindToolbarManager.show();
            }

            @Override
            public void onNightModeChanged(boolean isNight) {
                onNightModeChange(isNight);
            }

            @Override
            public void onExit() {
                // Exiting from the menu skips the double-press hint.
                exitAppWithoutHint();
            }

            @Override
            public void onFullScreenChanged(boolean full) {
                setFullScreen(full);
            }

        });
    }

    void initSearchInputManager() {
        mSearchInputManager = new SearchInputManager(this, findViewById(R.id.ln));
    }

    void initSnifferManager() {
        // The anchor view is looked up inside the toolbar, so initViews must have run first.
        mSnifferManager = new SnifferManager(this, mTabModelSelector, mToolbar.findViewById(R.id.oc));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the superclass has seen the result, handling is passed on with the tab selector.
        ActivityResultHandler.handleActivityResult(mContext, mTabModelSelector, requestCode, resultCode, data);
    }

    @Override
    public void onAddNewTab() {
        // The new tab opens in whichever model is selected, incognito or normal.
        mTabModelSelector.getTabCreator(mTabModelSelector.isIncognitoSelected()).launchNtp();
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one thing, checked in this order: multi-window view, menu, sub-menu,
        // home edit overlay, search input. Without a live tab the exit check runs; otherwise the
        // page history is used first.
        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
            return;
        }

        //多级返回逻辑
        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isMenuShowing()) {
                mPopupMenuManager.hideMenu(true);
                return;
            } else if (mPopupMenuManager.isSubMenuShowing()) {
                mPopupMenuManager.hideSubMenu(true);
                return;
            }
        }

        if (mHomeViewManager != null && mHomeViewManager.isEditing()) {
            mHomeViewManager.setOverlayVisible(false);
            return;
        }

        if (mSearchInputManager != null && mSearchInputManager.isShowing()) {
            mSearchInputManager.hide();
            return;
        }

        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab == null || tab.isClosing()) {
            exitApp();
            return;
        }

        if (tab.canGoBack()) {
            tab.goBack();
            return;
        }

        // Example: a tab opened from another tab, with no history and three tabs in its model, is
        // closed. A top-level tab, or the only tab, leads to exitApp instead.
        if (!tab.hasParentTab() || mTabModelSelector.getCurrentModel().getCount() <= 1) {
            exitApp();
        } else {
            mTabModelSelector.closeTab(tab);
        }
    }

    @EventSubscriber
    public void onCaptureScreenEvent(EventMessage message) {
        // Events 769 and 770 capture the visible screen, passing the bottom bar height. Event 771
        // captures a web page through its WebView unless the tab is native. Event 773 saves to the
        // path in the message. Event 772 follows 769 and 770 every time, but follows 771 only when
        // a tab exists.
        int eventType = message.getType();
        if (eventType == 770 || eventType == 769){
            ScreenshotHelper.captureScreen(this, mMultiBottombar.getHeight());
            // 772: capture finished
            EventBus.getInstance().post(new EventMessage(772, null));

        } else if (eventType == 771){
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null) {
                if (tab.isNativePage()) {
                    ScreenshotHelper.captureScreen(this, mMultiBottombar.getHeight());
                } else {
                    try {
                        WebView webView = tab.getWebPage() != null ? (WebView) tab.getWebPage().getProviderWebView() : null;
                        if (webView != null) {
                            Bitmap bitmap = ScreenshotCapturer.captureWebView(mContext, webView);
                            // The store is cleared before the new bitmap is set, so it holds one
                            // shot at a time.
                            ScreenshotStore.getInstance().clear();
                            ScreenshotStore.getInstance().bitmap = bitmap;
                        }
                    } catch (OutOfMemoryError ex) {
                        Toast.makeText(mContext, mContext.getText(R.string.jy), Toast.LENGTH_SHORT).show();
                    }
                }
                EventBus.getInstance().post(new EventMessage(772, null));
            }
        } else if (eventType == 773) {
            ScreenshotSaver saver = new ScreenshotSaver(this);
            // The message data must be a String path, or the cast throws.
            saver.filePath = (String) message.getData();
            saver.save();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Menus are hidden with false here, as in onPause, while a back press passes true.
        if (mFullScreenManager != null) {
            mFullScreenManager.onConfigurationChanged();
        }

        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isMenuShowing()) {
                mPopupMenuManager.hideMenu(false);
            }
            if (mPopupMenuManager.isSubMenuShowing()) {
                mPopupMenuManager.hideSubMenu(false);
            }
        }

        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
        }

        if (mHomeViewManager != null) {
            mHomeViewManager.dismissOverlay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = System.currentTimeMillis();

        // Views are found first because every later init step uses them. Tabs are restored only
        // after all managers exist.
        initViews();
        initCompositorViewHolder();
        initBottombar();
        initToolbarManager();
        initNativePage();
        initFullscreenManager();
        initPopupMenuManager();
        initFindToolbarManager();
        initMultiWindowManager();
        initSearchInputManager();
        initSnifferManager();
        initKeyboardEvent();

        initializeState();
        initSlideBack();

        // Theme and orientation are applied after tabs are restored, so setStatusBarTheme sees a
        // current tab instead of returning early on null.
        onNightModeChange(mAppSettings.isNightMode());
        onRotationChange(mAppSettings.getRotation());
        initFullScreen();

         // 注册订阅者
        EventBus.getInstance().register(this);

        // The launch intent is handled last, after every manager and the event bus registration
        // are in place.
        IntentHandler.handleIntent(this, mTabModelSelector, getIntent());

        Logger.debug("browser activity init time=%d", (System.currentTimeMillis() - startTime));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners, delegates and managers are released, and the bus registration is removed so
        // no more events reach this instance.
        releaseKeyboardEvent();
        releaseToolbarManager();
        releaseNativePage();
        releaseCompositorViewHolder();
        releaseSnifferManager();
        EventBus.getInstance().unregister(this);

        if (!DownloadManagerUtils.hasActiveTasks()) {
            DownloadService.stop(mContext);
        }

        Logger.debug("BrowserActivity onDestroy");
    }

    @Override
    public void onEditModeChanged(boolean editing) {
        if (mHomeViewManager != null) {
            // The home overlay follows the edit state reported through the delegate.
            mHomeViewManager.setOverlayVisible(editing);
        }
    }

    @Override
    public void onHideMultiWindow() {
        if (mMultiWindowManager != null) {
            mMultiWindowManager.hide();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentHandler.handleIntent(this, mTabModelSelector, intent);
    }

    @Override
    public void onOpenInBackground(String url){
        // The current tab becomes the parent. The foreground variant below differs only in its
        // launch type.
        mTabModelSelector.createTab(url, TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND, mTabModelSelector.getCurrentTab(), false);
    }

    @Override
    public void onOpenInNewTab(String url) {
        mTabModelSelector.createTab(url, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, mTabModelSelector.getCurrentTab(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current tab is paused and hidden, open menus and the multi-window view are closed
        // and an edit overlay is dropped. Tab state is saved only when restore-on-start is on,
        // which matches the clear in initializeState.
        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.onPause();
            tab.onHidden();
        }

        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isMenuShowing()) {
                mPopupMenuManager.hideMenu(false);
            }
            if (mPopupMenuManager.isSubMenuShowing()) {
                mPopupMenuManager.hideSubMenu(false);
            }
        }

        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
        }

        if (mHomeViewManager != null && mHomeViewManager.isEditing()) {
            mHomeViewManager.setOverlayVisible(false);
        }

        if (mAppSettings.isRestoreTabOnStart()) {
            mTabModelSelector.saveState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Matches onPause: the current tab is resumed and shown.
        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.onResume();
            tab.onShown();
        }
    }

    @Override
    public void onSearchEngineChanged() {
        if (mSearchInputManager != null) {
            mSearchInputManager.onSearchEngineChanged();
        }
    }

    @EventSubscriber
    public void onSettingsChanged(EventMessage message) {
        // Switches on the integer event type, and types with no branch are ignored. Most branches
        // read the new value from settings, not the message; 258 reads the rotation from the
        // message data, which must be an Integer.
        int eventType = message.getType();
        if (eventType == 256) {
            if (mFullScreenManager != null) {
                mFullScreenManager.update(mTabModelSelector.getCurrentTab());
            }
        } else if (eventType == 257) {
            // The fullscreen manager was built with the bottom bar, so it is updated after
            // showBar.
            mMultiBottombar.showBar(mAppSettings.getBottombarMode());
            if (mFullScreenManager != null) {
                mFullScreenManager.update(mTabModelSelector.getCurrentTab());
            }
        } else if(eventType == 258){
            int rotation = (Integer) message.getData();
            onRotationChange(rotation);
        } else if (eventType == 259) {
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null) {
                tab.isNativePage();
            }
        } else if (eventType == 261) {
            mMultiBottombar.setTitleHighlight(mWebSettings.isTitleHighlight());
        } else if (eventType == 262 || eventType == 273) {
            if (mHomeViewManager != null) {
                mHomeViewManager.dispatchEvent(eventType);
            }
        } else if (eventType == 260) {
            if (mHomeViewManager != null) {
                mHomeViewManager.onShow();
            }
        } else if (eventType == 263) {
            // On tablets the edge swipe views stay hidden whatever the setting.
            boolean show = mAppSettings.isSlideBack() && !DeviceUtils.isTablet();
            int visibility = show ? View.VISIBLE : View.GONE;
            findViewById(R.id.qg).setVisibility(visibility);
            findViewById(R.id.qh).setVisibility(visibility);
        }else if (eventType == 514) {
            if (mHomeViewManager != null) {
                mHomeViewManager.onRefresh();
            }
        } else if (eventType == 1281) {
            if (mSnifferManager != null) {
                try {
                    // A payload that is not a ResourceInfo makes the cast fail; the failure is
                    // caught and printed.
                    ResourceInfo info = (ResourceInfo) message.getData();
                    mSnifferManager.onResourceFound(info);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (eventType == 264) {
            onNightModeChange(false);
        } else if(eventType == 265){
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null && tab.getWebPage() != null) {
                // Only the current tab's page gets the new zoom setting.
                tab.getWebPage().setForceZoom(mWebSettings.isForceZoom());
            }
        } else if(eventType == 272){
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null && tab.getWebPage() != null) {
                // Only the current tab's page gets the new pull-to-refresh setting.
                tab.getWebPage().setSwipeRefresh(mWebSettings.isPullRefresh());
            }
        }
    }

    @Override
    public void onShowMultiWindow() {
        if (mMultiWindowManager != null) {
            // Toggles the multi-window view.
            if (mMultiWindowManager.isShowing()) {
                mMultiWindowManager.hide();
            } else {
                mMultiWindowManager.show();
            }
        }
    }

    @Override
    public void onShowPopupMenu() {
        // Does nothing when the menu is already showing.
        if (mPopupMenuManager != null && !mPopupMenuManager.isMenuShowing()) {
            mPopupMenuManager.showMenu();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    void releaseKeyboardEvent() {
        // Removes the keyboard listener added in initKeyboardEvent.
        mCompositorView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    void releaseSnifferManager() {
        if (mSnifferManager != null) {
            mSnifferManager.release();
        }
    }

    /**
     * 4.4系统全屏适配
     */
    public void setFullScreen(final boolean enabled) {
        // Enabling adds the window fullscreen flag and the hide and layout system UI flags, plus
        // sticky immersive on KitKat and later. Disabling removes them from the window params but
        // sets the decor view back to the visibility saved in initFullScreen instead of only
        // clearing bits.
        int fullScreenFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int systemUiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? fullScreenFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : fullScreenFlags;
        final Window window = getWindow();
        final WindowManager.LayoutParams winParams = window.getAttributes();
        if (enabled) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            winParams.systemUiVisibility |=systemUiFlags;
            window.getDecorView().setSystemUiVisibility(systemUiFlags);
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            winParams.systemUiVisibility&=~systemUiFlags;
            window.getDecorView().setSystemUiVisibility(mOriginSystemUiVisibility);
        }
        // The window attributes are written back last so the changed flags are applied.
        window.setAttributes(winParams);
    }

    @Override
    public void showSearchInputView(String url) {
        if (mSearchInputManager != null) {
            mSearchInputManager.show(url);
        }
    }

}
