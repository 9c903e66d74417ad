/*
 * Screen side of the main page: it receives the class list, the have_num count and the hot list
 * together in one call.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.DialClassEntry;
import com.lanlerio.aqsh.data.entity.DialEntity;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface BpMainView extends ActivityNavigator {
    void showBpMain(List<DialClassEntry> data, int haveNum, List<DialEntity> hotClass);
}
