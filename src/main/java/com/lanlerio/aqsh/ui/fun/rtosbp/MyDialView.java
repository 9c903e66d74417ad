/*
 * Screen side of the dial list: it gets each page, or null on failure, plus whether it appends.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.DialEntity;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface MyDialView extends ActivityNavigator {
    void showMyDialList(List<DialEntity> data, boolean isLoadMore);
}
