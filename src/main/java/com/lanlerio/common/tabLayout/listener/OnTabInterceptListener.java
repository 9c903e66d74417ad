/*
 * Declares a callback that takes a tab position and returns a boolean.
 */
package com.lanlerio.common.tabLayout.listener;

public interface OnTabInterceptListener {
    boolean onInterceptSelect(int position);
}
