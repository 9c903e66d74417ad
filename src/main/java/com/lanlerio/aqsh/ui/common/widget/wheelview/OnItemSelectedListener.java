/*
 * Called by WheelView once a drag or tap settles, with the new current item.
 */
package com.lanlerio.aqsh.ui.common.widget.wheelview;

/**
 * Told the index of the item that stops in the middle of a WheelView after the user scrolled it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
