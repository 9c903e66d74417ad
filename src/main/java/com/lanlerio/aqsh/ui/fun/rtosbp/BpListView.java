/*
 * Screen side of the list: it receives only non-empty lists and is told which row changed after a
 * successful send.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.RtosBpEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface BpListView extends ActivityNavigator {
    void showBpList(List<RtosBpEntry> data);
    void onBpStatusChanged(int position, int enabled);
}
