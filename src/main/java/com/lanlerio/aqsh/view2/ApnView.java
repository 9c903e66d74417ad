/*
 * Navigator view that receives either a list of APN entries or an error text to show.
 */
package com.lanlerio.aqsh.view2;

import com.lanlerio.aqsh.data.entity.ApnEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface ApnView extends ActivityNavigator {
    void showError(String result);

    void showApnList(List<ApnEntry> response);
}
