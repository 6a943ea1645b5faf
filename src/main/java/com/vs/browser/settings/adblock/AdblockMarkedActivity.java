/*
 * Lists the ad marks stored by the adblock manager in a RecyclerView. Each row shows the host, a
 * total count, a blocked count and a delete button. The list is loaded once in initAdapter. A tap
 * on a row's delete button removes that host from the store and then from the adapter, so the
 * screen and the store stay the same. setNightMode colors the toolbar and root in one of three
 * ways, from the nightMode extra and the current theme.
 */
package com.vs.browser.settings.adblock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.onbibi.browser.R;
import com.vs.browser.database.AdblockMarkAd;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

import java.util.List;

/**
 * The title is the back control: tapping it finishes the activity.
 */
public class AdblockMarkedActivity extends BaseSwipeBackActivity {

    private RecyclerView mRecyclerView;
    private AdblockAdapter mAdapter;

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.a2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initToolbar();
        initAdapter();
        boolean nightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(nightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mRootView = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(android.support.v4.R.id.title);
        mRecyclerView = mRootView.findViewById(android.R.id.list);
    }

    private void initToolbar() {
        mTitle.setText(R.string.gw);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetched only once, from initAdapter. Changes made to the store elsewhere while this screen
     * is open are not shown.
     */
    private List<AdblockMarkAd> generateData() {
        return AppDataProvider.getInstance().getAdblockManager().getAllMarkAds();
    }

    /**
     * bindToRecyclerView comes before setEmptyView, because the layout-id overload inflates the
     * empty view against the bound RecyclerView. setNewData then shows either the rows or that
     * empty layout.
     */
    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AdblockAdapter(mContext, R.layout.ck);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.c6);
        mAdapter.setNewData(generateData());
        // Fires only for child views registered with addOnClickListener in bindItem, which here is
        // the delete button.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<AdblockMarkAd> ads = mAdapter.getData();
                // Skips a position that is no longer valid. With three items, position 3 is
                // ignored.
                if (position < ads.size()) {
                    AdblockMarkAd ad = ads.get(position);
                    // Deletes from the store by host before removing the row, so the stored record
                    // and the list entry go away together.
                    AppDataProvider.getInstance().getAdblockManager().deleteMarkAd(ad.getHost());
                    mAdapter.remove(position);
                }
            }
        });
    }

    /**
     * Unlike the about screens, the fallback branch also sets the toolbar and root to their own
     * default resources.
     */
    private void setNightMode(boolean night) {
        if (night) {
            StatusBarUtils.setStatusBarMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootView.setBackgroundResource(R.color.b9);
        } else {
            ThemeInfo info = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if ((info != null) && (!info.isDefault()) && (!info.getUserAdd())){
                StatusBarUtils.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
            }else {
                StatusBarUtils.setStatusBarMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cy);
                mRootView.setBackgroundResource(R.color.b7);
            }
        }
    }

    /**
     * Caches the row's title, value and delete-button views once per holder, so binding needs no
     * repeated lookups.
     */
    private static class AdblockViewHolder extends BaseViewHolder {
        TextView title;
        TextView value;
        ImageButton deleteButton;

        public AdblockViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.support.v4.R.id.title);
            value = itemView.findViewById(R.id.qd);
            deleteButton = itemView.findViewById(R.id.e_);
        }
    }

    /**
     * Keeps a Context so bindItem can load format strings.
     */
    private static class AdblockAdapter extends BaseQuickAdapter<AdblockMarkAd, AdblockViewHolder> {
        private Context mContext;

        AdblockAdapter(Context ctx, int layoutResId) {
            super(layoutResId);
            mContext = ctx;
        }

        @Override
        protected void convert(AdblockViewHolder helper, AdblockMarkAd item) {
            bindItem(helper, item);
        }

        /**
         * Each count goes through its own format string, and the two results are joined with ", ",
         * giving "<total text>, <blocked text>". An exception during binding is caught and
         * ignored, and the row keeps whatever it showed before.
         */
        protected void bindItem(AdblockViewHolder holder, AdblockMarkAd ad) {
            try {
                holder.title.setText(ad.getHost());
                String total = String.format(mContext.getString(R.string.gy), ad.getTotal());
                String intercepted = String.format(mContext.getString(R.string.gz), ad.getBlock());
                holder.value.setText(total + ", " + intercepted);
                // Registering R.id.e_ sends its taps to the adapter's item-child click listener,
                // with the row position.
                holder.addOnClickListener(R.id.e_);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Entry point for callers: it passes the night-mode flag that onCreate reads.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, AdblockMarkedActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }
}
