/*
 * Callback that reports the item at a given position has changed.
 */
package com.lanlerio.aqsh.listener;

public interface ItemChangeListener<T> {

    void onItemChanged(int position, T item);

}
