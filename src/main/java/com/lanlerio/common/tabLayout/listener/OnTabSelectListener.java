/*
 * Declares a tab listener with two callbacks, each given the tab position.
 */
package com.lanlerio.common.tabLayout.listener;

public interface OnTabSelectListener {
    /**
     * 切换到tab
     */
    void onTabSelect(int position);

    /**
     * 重复点击tab
     */
    void onTabReselect(int position);
}
