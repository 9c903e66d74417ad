/*
 * Screen contract for showing the code that BdDhCodePresenter returns.
 */
package com.lanlerio.aqsh.ui.fun.bdwp;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface BdDhCodeView extends ActivityNavigator {
    void showDhCode(String dhCode);
}
