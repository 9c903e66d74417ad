/*
 * Navigator view that is handed a list of cache command entries to show.
 */
package com.lanlerio.aqsh.view2;

import com.lanlerio.aqsh.data.entity.CacheCmdEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface CacheCmdView extends ActivityNavigator {
    void setData(List<CacheCmdEntry> resp);
}
