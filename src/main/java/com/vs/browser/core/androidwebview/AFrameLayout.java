/*
 * Shows a tab's history as a row of WebViews, one page per HistoryEntry in the list passed in,
 * inside a pager set with setCanScroll(false). Within this class the current page changes only
 * through goPrevious, goNext and showLast. The list is held by reference, so after changing it the
 * caller must call refresh or showLast for the adapter to see the new count. The adapter moves
 * each entry's WebView into the pager when its page is built and removes it when the page is
 * destroyed.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vs.commonview.viewpager.NoScrollViewPager;

import java.util.ArrayList;

public class AFrameLayout extends FrameLayout {
    private NoScrollViewPager pager;
    private Context context;
    private WebViewPageAdapter adapter;
    private ArrayList<TabWebController.HistoryEntry> pages;
    private PageScrollListener scrollListener;
    
    public AFrameLayout(Context context) {
        this(context, null, 0);
    }
    
    public AFrameLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }
    
    public AFrameLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
    
    /**
     * Only this constructor builds the pager and adapter, and context must be stored first because
     * setupPager reads it.
     */
    public AFrameLayout(Context context,  ArrayList<TabWebController.HistoryEntry> pages) {
        this(context, null, 0);
        this.context = context;
        this.pages = pages;
        setupPager();
        setupAdapter();
    }

    private void setupPager() {
        pager = new NoScrollViewPager(context);
        // An unbounded offscreen limit keeps every history page's WebView attached instead of
        // destroying pages far from the current one.
        pager.setOffscreenPageLimit(Integer.MAX_VALUE);
        pager.setCanScroll(false);
        addView(pager);
    }


    private void setupAdapter() {
        adapter = new WebViewPageAdapter();
        pager.setAdapter(adapter);
        
    }
    
    public void onReady() {

    }

    
    public void goPrevious() {
        int current = pager.getCurrentItem();
        if (current > 0) {
            pager.setCurrentItem(current - 1);
        }
    }

    public void goNext() {
        int current = pager.getCurrentItem();
        // With three entries and the pager on index 2, the test 2 < 2 fails and the pager stays on
        // the last page.
        if (current < (pages.size() - 1)) {
            pager.setCurrentItem(current + 1);
        }
    }

    public void showLast() {
        int position = pages.size() - 1;

        // Notifying first lets the pager learn of entries appended since the last refresh; for a
        // list of 3 it then jumps without animation to index 2.
        adapter.notifyDataSetChanged();

        pager.setCurrentItem(position, false);
    }
    
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
    
    public void setPageScrollListener(PageScrollListener l) {
        this.scrollListener = l;
    }
    
    public interface PageScrollListener {

    }

    class WebViewPageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((TabWebController.HistoryEntry)object).view);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Always rebuild pages on notifyDataSetChanged
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabWebController.HistoryEntry entry = pages.get(position);
            WebView webView = entry.view;
            // An entry without a WebView adds nothing to the container but is still returned as
            // the page object.
            if (webView != null) {
                ViewParent parent = webView.getParent();
                // A view can have only one parent, so it is detached from any earlier container
                // before being added here.
                if (parent != null) {
                    ((ViewGroup)parent).removeView(webView);
                }

                container.addView(webView);
            }
            return entry;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((TabWebController.HistoryEntry)object).view;
        }
    }
}
