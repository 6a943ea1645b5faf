/*
 * The constructor inflates the menu resource into a PopupMenu's Menu and keeps the items that are
 * visible at that moment. The setters store options that show() reads when it builds a new
 * ListPopupWindow and ItemAdapter, so they take effect only if called before show(). show()
 * measures every row to size the popup, and getView builds rows as CheckedTextViews coloured by
 * mTheme. dismiss() closes the popup from the latest show().
 */
package com.vs.commonview.popupmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible items of a menu resource in a popup list anchored to a view. A tap reports the
 * row view, its position in the list and the menu item id; the popup stays open until dismissed.
 */
public class ListPopupMenu {
    public enum Theme {
        LIGHT, DARK
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int position, long itemId);
    }

    private final Context mContext;
    private final View mAnchor;
    /**
     * Filled once in the constructor; popup positions index into this list, so a click's position
     * matches it.
     */
    private final List<MenuItem> mItems = new ArrayList<>();
    private boolean mShowIcons = true;
    private boolean mCheckable = true;
    private boolean mModal = true;
    private Theme mTheme = Theme.LIGHT;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Null until show() is first called; each show() replaces it with a new window, so dismiss()
     * reaches only the latest one.
     */
    private ListPopupWindow mPopup;

    public ListPopupMenu(Context context, View anchor, int menuRes) {
        mContext = context;
        mAnchor = anchor;
        // The PopupMenu is used only to get a Menu that the MenuInflater can fill.
        Menu menu = new PopupMenu(context, anchor).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                mItems.add(menu.getItem(i));
            }
        }
    }

    public void setShowIcons(boolean showIcons) {
        mShowIcons = showIcons;
    }

    /**
     * Whether checkable menu items show their check state.
     */
    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public void setModal(boolean modal) {
        mModal = modal;
    }

    public void setTheme(Theme theme) {
        mTheme = theme;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void show() {
        ItemAdapter adapter = new ItemAdapter();
        mPopup = new ListPopupWindow(mContext);
        mPopup.setAdapter(adapter);
        mPopup.setAnchorView(mAnchor);
        mPopup.setModal(mModal);
        mPopup.setBackgroundDrawable(new ColorDrawable(mTheme == Theme.DARK ? 0xFF303030 : 0xFFFFFFFF));
        // Starts at 160 dp and grows to the widest row. Each row is measured without constraints,
        // so a long title widens the popup instead of wrapping.
        int width = dp(160);
        for (int i = 0; i < adapter.getCount(); i++) {
            // These rows are built with no parent and used only for measuring; the list creates
            // its own rows later.
            View row = adapter.getView(i, null, null);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, row.getMeasuredWidth());
        }
        mPopup.setContentWidth(width);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnMenuItemClickListener != null) {
                    // id comes from getItemId, so it is the menu item id, not the row index.
                    mOnMenuItemClickListener.onMenuItemClick(view, position, id);
                }
            }
        });
        mPopup.show();
    }

    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 16 dp at density 1.5 gives 24.0 + 0.5, which becomes 24; 48
        // dp at 1.33 gives 63.84 + 0.5, which becomes 64.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).getItemId();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows of disabled items cannot be tapped, so they never reach the click listener;
            // getView also greys them out.
            return mItems.get(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always CheckedTextViews made here, so the cast holds; styling that
            // does not depend on the item is set only once, when the row is created.
            CheckedTextView view = (CheckedTextView) convertView;
            if (view == null) {
                view = new CheckedTextView(mContext);
                view.setPadding(dp(16), 0, dp(16), 0);
                view.setMinHeight(dp(48));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view.setTextColor(mTheme == Theme.DARK ? 0xFFE0E0E0 : 0xDE000000);
                view.setCompoundDrawablePadding(dp(12));
            }
            MenuItem item = mItems.get(position);
            view.setText(item.getTitle());
            view.setEnabled(item.isEnabled());
            view.setCompoundDrawablesWithIntrinsicBounds(mShowIcons ? item.getIcon() : null, null, null, null);
            // A check mark needs both the popup option and a checkable item; otherwise it is
            // cleared, because a recycled row may have shown one.
            if (mCheckable && item.isCheckable()) {
                view.setCheckMarkDrawable(getCheckMark());
                view.setChecked(item.isChecked());
            } else {
                view.setCheckMarkDrawable(null);
            }
            return view;
        }

        private Drawable getCheckMark() {
            // A fresh drawable per row, as one drawable cannot show two check states.
            TypedArray a = mContext.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
            Drawable checkMark = a.getDrawable(0);
            a.recycle();
            return checkMark;
        }
    }
}
