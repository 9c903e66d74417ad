/*
 * Screen side of the detail page: shows one dial's detail and toggles its enabled state after a
 * send.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.DialDetailEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface BpDetailView extends ActivityNavigator {
    void setBpEnabled(boolean enabled);
    void showBpDetail(DialDetailEntry dialDetailEntry);
}
