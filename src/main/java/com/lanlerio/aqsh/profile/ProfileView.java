/*
 * View side of the profile screen; receives the stored mode config.
 */
package com.lanlerio.aqsh.profile;

import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface ProfileView extends ActivityNavigator {

    void showConfig(DeviceConfig config);
}
