/*
 * Presenter contract for the edit page, which saves one edited entry.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface EditWifiPresenter extends PageLifecycle {

    void saveEntry(JxshEntry entry);

}
