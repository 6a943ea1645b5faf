// Small replacement of the BaseRecyclerViewAdapterHelper library (com.chad.library.adapter.base),
// written for this project from the calls its code makes.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter whose rows take their layout from the item's type (addItemType). Items that are
 * IExpandable show their sub-items right after them while expanded.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {
    private SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayouts.get(viewType));
    }

    private IExpandable getExpandableItem(int position) {
        if (position >= 0 && position < mData.size() && mData.get(position) instanceof IExpandable) {
            return (IExpandable) mData.get(position);
        }
        return null;
    }

    /**
     * Shows the sub-items of the expandable item at the position right after it. Returns how many
     * rows were added (0 when the position holds no collapsed expandable item).
     */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null || expandable.isExpanded()) {
            return 0;
        }
        List<T> subItems = expandable.getSubItems();
        int count = subItems == null ? 0 : subItems.size();
        expandable.setExpanded(true);
        if (count > 0) {
            mData.addAll(position + 1, subItems);
            notifyItemRangeInserted(position + 1, count);
        }
        notifyItemChanged(position);
        return count;
    }

    /**
     * Takes the sub-items of the expandable item at the position out of the rows. Returns how many
     * rows were removed.
     */
    public int collapse(int position) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null || !expandable.isExpanded()) {
            return 0;
        }
        List subItems = expandable.getSubItems();
        int count = 0;
        while (subItems != null && position + 1 < mData.size() && subItems.contains(mData.get(position + 1))) {
            mData.remove(position + 1);
            count++;
        }
        expandable.setExpanded(false);
        if (count > 0) {
            notifyItemRangeRemoved(position + 1, count);
        }
        notifyItemChanged(position);
        return count;
    }

    /**
     * Removes the row. An expanded item takes its sub-item rows with it; a sub-item is also taken
     * out of its parent's sub-items.
     */
    @Override
    public void remove(int position) {
        T item = mData.get(position);
        if (item instanceof IExpandable) {
            collapse(position);
        }
        // The parent is the nearest expandable item above the row.
        for (int i = position - 1; i >= 0; i--) {
            if (mData.get(i) instanceof IExpandable) {
                List subItems = ((IExpandable) mData.get(i)).getSubItems();
                if (subItems != null) {
                    subItems.remove(item);
                }
                break;
            }
        }
        super.remove(position);
    }
}
