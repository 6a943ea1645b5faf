/*
 * show builds the item list from the data's kind, shows the labels in a popup list at the press
 * point, and a tap sends the chosen item to onItemSelected. There, the item's string resource id
 * picks the ContextMenuHandler call and whether the link or the image url is used. The same ids
 * are both the labels and the action keys, so a new item needs an entry in show and a branch in
 * onItemSelected.
 */
package com.vs.browser.core.impl.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vs.browser.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a page, a list that pops up where the page was pressed. The chosen item is
 * carried out by the ContextMenuHandler.
 */
public class ContextMenuDialog {
    private final Activity mActivity;
    private final ContextMenuData mData;
    private final ContextMenuHandler mHandler;
    /**
     * Created by show; the item click listener uses it to close the list.
     */
    private PopupWindow mPopup;

    public ContextMenuDialog(Activity activity, ContextMenuData data, ContextMenuHandler handler) {
        mActivity = activity;
        mData = data;
        mHandler = handler;
    }

    /**
     * x and y are the press point inside the anchor. The list's top-left corner goes there; the
     * window is kept on screen. A tap on an item closes the list and runs the item, a tap outside
     * only closes it. "Mark ad" is offered for images only when ad blocking is on.
     */
    public void show(View anchor, boolean night, int x, int y, boolean adBlock) {
        if (mActivity.isFinishing()) return;
        final List<Integer> items = new ArrayList<>();
        // Kind 1 is an image; any other kind gets the link items.
        if (mData.getKind() == 1) {
            items.add(R.string.menu_view_image);
            items.add(R.string.menu_save_image);
            items.add(R.string.menu_copy_image_url);
            if (adBlock) {
                items.add(R.string.menu_mark_ad);
            }
        } else {
            items.add(R.string.menu_open);
            items.add(R.string.menu_open_background);
            items.add(R.string.menu_copy_link);
            items.add(R.string.menu_share);
            items.add(R.string.menu_download);
        }
        // Labels are added in the same order as items, so a list position indexes both.
        List<String> labels = new ArrayList<>();
        for (int item : items) {
            labels.add(mActivity.getString(item));
        }
        final int textColor = mActivity.getResources().getColor(night ? R.color.context_menu_text_night
                : R.color.context_menu_text);
        ListView listView = new ListView(mActivity);
        listView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.context_menu_item, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The colour is set on every call, because the row may be a reused view.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(textColor);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the action runs, so it is gone even if the action
                // opens another screen.
                mPopup.dismiss();
                onItemSelected(items.get(position));
            }
        });

        // Fixed width from resources, height fitting the items; focusable, so the list takes
        // touches and the back key closes it.
        mPopup = new PopupWindow(listView, mActivity.getResources().getDimensionPixelSize(R.dimen.context_menu_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable is what lets an outside touch close the popup on older platform
        // versions.
        mPopup.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(night
                ? R.color.context_menu_bg_night : R.color.context_menu_bg)));
        mPopup.setOutsideTouchable(true);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen coordinates: an anchor at (0, 100) on screen pressed at (50, 30) puts the popup
        // at (50, 130).
        mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
    }

    private void onItemSelected(int item) {
        if (item == R.string.menu_open) {
            mHandler.openUrl(mData.getLinkUrl());
        } else if (item == R.string.menu_open_background) {
            mHandler.openInBackground(mData.getLinkUrl());
        } else if (item == R.string.menu_copy_link) {
            mHandler.copy(mData.getLinkUrl());
        } else if (item == R.string.menu_share) {
            mHandler.share(mData.getLinkUrl());
        } else if (item == R.string.menu_download) {
            // The page url is passed as the referer of the download.
            mHandler.download(mData.getLinkUrl(), mData.getPageUrl());
        } else if (item == R.string.menu_view_image) {
            mHandler.openUrl(mData.getImageSrc());
        } else if (item == R.string.menu_save_image) {
            mHandler.download(mData.getImageSrc(), mData.getPageUrl());
        } else if (item == R.string.menu_copy_image_url) {
            mHandler.copy(mData.getImageSrc());
        } else if (item == R.string.menu_mark_ad) {
            // The page url is passed so that the rule is stored under the page's host, not the
            // image's.
            mHandler.markAd(mData.getPageUrl(), mData.getImageSrc());
        }
    }
}
