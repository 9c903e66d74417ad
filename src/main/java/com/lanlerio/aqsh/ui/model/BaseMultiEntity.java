/*
 * Wraps any payload with a view-type int so multi-type list adapters can pick a layout for each
 * item.
 */
package com.lanlerio.aqsh.ui.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BaseMultiEntity<T> implements MultiItemEntity {
    public T t;
    public int type;

    public BaseMultiEntity(T t, int type) {
        this.t = t;
        this.type = type;
    }
    @Override
    public int getItemType() {
        return type;
    }
}
