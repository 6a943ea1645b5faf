// Small replacement of the BaseRecyclerViewAdapterHelper library (com.chad.library.adapter.base),
// written for this project from the calls its code makes.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of a BaseQuickAdapter. Views registered with addOnClickListener report their taps
 * to the adapter's OnItemChildClickListener with the row's adapter position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private BaseQuickAdapter mAdapter;
    private View.OnClickListener mChildClickListener;

    public BaseViewHolder(View view) {
        super(view);
    }

    void setAdapter(BaseQuickAdapter adapter) {
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Looks the view up with findViewById on every call and keeps no cache, unlike the
        // library's BaseViewHolder, which stores each found view by id and returns it from there
        // on later calls.
        return (T) itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder addOnClickListener(int... viewIds) {
        if (mChildClickListener == null) {
            mChildClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mAdapter == null || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    BaseQuickAdapter.OnItemChildClickListener listener = mAdapter.getOnItemChildClickListener();
                    if (listener != null) {
                        listener.onItemChildClick(mAdapter, v, position);
                    }
                }
            };
        }
        for (int viewId : viewIds) {
            View view = getView(viewId);
            if (view != null) {
                view.setOnClickListener(mChildClickListener);
            }
        }
        return this;
    }
}
