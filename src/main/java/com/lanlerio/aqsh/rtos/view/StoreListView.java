/*
 * Navigator that receives a list of RtosStoreEntry items to show through its single method,
 * showStores.
 */
package com.lanlerio.aqsh.rtos.view;

import com.lanlerio.aqsh.data.entity.RtosStoreEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface StoreListView extends ActivityNavigator {
    /**
     * 显示条目列表。
     *
     * @param supportedStores 要显示的条目
     */
    void showStores(List<RtosStoreEntry> supportedStores);
}
