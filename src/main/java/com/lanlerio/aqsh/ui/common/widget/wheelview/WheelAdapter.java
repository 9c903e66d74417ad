/*
 * Read by WheelView, which draws getItem(i).toString() for every index from 0 to getItemCount() -
 * 1, and draws an empty string for a null item.
 */
package com.lanlerio.aqsh.ui.common.widget.wheelview;

/**
 * Items of a WheelView: how many there are, the item at an index (shown with toString) and the
 * index of an item (-1 when it is not there).
 */
public interface WheelAdapter<T> {

    int getItemCount();

    T getItem(int index);

    int indexOf(T o);
}
