/*
 * Contract for filling an ItemHolder with the data at an index.
 */
package com.lanlerio.aqsh.adapter;

import com.lanlerio.aqsh.adapter.holder.ItemHolder;

public interface ItemBinder {
    void bindItem(ItemHolder itemHolder, int i);
}
