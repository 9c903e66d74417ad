/*
 * Screen side of the per-class list: it gets each page, or null on failure, plus whether it
 * appends.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.DialEntity;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface ClassBpView extends ActivityNavigator {
    void showClassBpList(List<DialEntity> data, boolean isLoadMore);
}
