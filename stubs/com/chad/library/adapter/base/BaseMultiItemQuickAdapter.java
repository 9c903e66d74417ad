// Small replacement for BaseRecyclerViewAdapterHelper: an adapter whose rows have several layouts, one
// per view type named by each row's MultiItemEntity.getItemType().
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    /** Maps a view type to its row layout. */
    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    /** Same as {@link #addItemType(int, int)}. */
    protected void Z(int type, int layoutResId) {
        addItemType(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // An unregistered view type gives layout 0 here, while the library answers its own
        // not-found marker.
        return layouts.get(viewType);
    }
}
