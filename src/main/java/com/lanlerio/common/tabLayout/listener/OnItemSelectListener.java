/*
 * Declares a callback that receives the position of a selected item.
 */
package com.lanlerio.common.tabLayout.listener;

public interface OnItemSelectListener {
    void onItemSelected(int position);
}
