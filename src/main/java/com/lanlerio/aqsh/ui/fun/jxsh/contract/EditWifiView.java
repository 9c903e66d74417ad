/*
 * View contract through which the edit page learns an entry was saved.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

public interface EditWifiView extends ActivityOpener {

    void onEntrySaved(JxshEntry entry);

}
