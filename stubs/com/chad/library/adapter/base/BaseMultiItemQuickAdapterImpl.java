// Small replacement for BaseRecyclerViewAdapterHelper: a multi-type adapter that registers its view
// types in b0() (called once from the constructor, with Z(type, layout)).
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapterImpl<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {

    public BaseMultiItemQuickAdapterImpl(List<T> data) {
        super(data);
        b0();
    }

    /** Registers the view types with Z(type, layoutResId). */
    public abstract void b0();
}
