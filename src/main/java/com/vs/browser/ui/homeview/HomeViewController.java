/*
 * Owns a HomeView and is the entry point to it from outside. It forwards events, the delegate,
 * night mode, refresh and release calls through HomeViewContract. It also manages a header and a
 * footer overlay that are inflated from ViewStubs in the hosting activity on first use, so the
 * context must be an Activity whose layout holds those stubs. Hiding the overlays also turns off
 * the home view's edit mode, and tapping either overlay hides both.
 */
package com.vs.browser.ui.homeview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.onbibi.browser.R;
import com.vs.browser.dataprovider.AppDataProvider;

public class HomeViewController {
    private Context context;
    private HomeViewContract homeView;
    private View headerOverlay;
    private View footerOverlay;

    /**
     * The home view is built at once with the given context, which is kept as is because it is
     * later cast to Activity.
     */
    public HomeViewController(Context context) {
        this.context = context;
        homeView = new HomeView(context);
    }

    public View getView() {
        return homeView.getView();
    }

    public void dispatchEvent(int event) {
        homeView.onAppEvent(event);
    }

    public void setBrowserDelegate(BrowserDelegate delegate) {
        homeView.setBrowserDelegate(delegate);
    }

    public void setNightMode(boolean nightMode) {
        homeView.setNightMode(nightMode);
    }

    /**
     * Hides the overlays, and with them edit mode, only while editing. It always calls onResume so
     * the most-visited card reloads.
     */
    public void dismissOverlay() {
        if (isEditing()) {
            setOverlayVisible(false);
        }
        homeView.onResume();
    }

    public void setOverlayVisible(boolean visible) {
        if (visible) {
            if (headerOverlay == null) {
                // Requires the context to be an Activity. Both overlays are inflated together, so
                // a non-null header means the footer exists too.
                headerOverlay = ((ViewStub) ((Activity) context).findViewById(R.id.f3)).inflate();
                footerOverlay = ((ViewStub) ((Activity) context).findViewById(R.id.f4)).inflate();
                // One listener is shared by both overlays, so a tap on either one hides both.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOverlayVisible(false);
                    }
                };

                headerOverlay.setOnClickListener(listener);
                footerOverlay.setOnClickListener(listener);
            }

            // Skips the entrance animations when the header is already showing, so repeated calls
            // do not restart them.
            if (!headerOverlay.isShown()) {
                // The background is chosen from the stored setting, not from the mode last passed
                // to setNightMode.
                if (AppDataProvider.getInstance().getSettings().isNightMode()) {
                    footerOverlay.setBackgroundResource(R.drawable.cz);
                    headerOverlay.setBackgroundResource(R.drawable.aw);
                } else {
                    footerOverlay.setBackgroundResource(R.drawable.cy);
                    headerOverlay.setBackgroundResource(R.drawable.av);
                }
                Animation aniInHeader = AnimationUtils.loadAnimation(context, R.anim.a6);
                Animation aniInFooter = AnimationUtils.loadAnimation(context, R.anim.an);
                headerOverlay.setVisibility(View.VISIBLE);
                footerOverlay.setVisibility(View.VISIBLE);
                headerOverlay.startAnimation(aniInHeader);
                footerOverlay.startAnimation(aniInFooter);
            }
        } else {
            // Edit mode is cleared even when the overlays were never inflated.
            homeView.setEditMode(false);
            if (footerOverlay != null && headerOverlay != null) {
                Animation aniOutHeader = AnimationUtils.loadAnimation(context, R.anim.a7);
                Animation aniOutFooter = AnimationUtils.loadAnimation(context, R.anim.ao);
                // Each view is set to GONE only when its own exit animation ends, so the animation
                // stays visible while it plays.
                aniOutHeader.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        headerOverlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                aniOutFooter.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        footerOverlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                headerOverlay.startAnimation(aniOutHeader);
                footerOverlay.startAnimation(aniOutFooter);
            }
        }
    }

    public void onShow() {
        homeView.refreshSearchBar();
    }

    public void onRefresh() {
        homeView.refreshWebsites();
    }

    public boolean isEditing() {
        return homeView.isEditing();
    }

    /**
     * Releases the home view's children and drops the context reference. The overlay code needs
     * that context.
     */
    public void release() {
        homeView.release();
        context = null;
    }
}
