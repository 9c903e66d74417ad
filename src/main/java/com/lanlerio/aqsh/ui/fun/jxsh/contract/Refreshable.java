/*
 * Contract for a page that can reload its data on demand.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

public interface Refreshable {

    // 刷新
    void refresh();

}
