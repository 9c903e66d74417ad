/*
 * Contract the presenter uses to query device support and push settings, contact lists and list
 * visibility to the screen.
 */
package com.lanlerio.aqsh.ui.fun.autoJt;

import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface AutoJtView extends ActivityNavigator {
    void showStatus(boolean status);

    boolean isAutoJtEnabled();

    void showAutoJtSet(boolean disabled, String tels);

    void showTelBooks(List<TelBookX> telBookList);
}
