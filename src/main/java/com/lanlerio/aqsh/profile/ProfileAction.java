/*
 * Presenter contract for the profile-mode screen: load the stored mode, send a new one.
 */
package com.lanlerio.aqsh.profile;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface ProfileAction extends PageLifecycle {


    void loadProfile(Device device);
    void sendProfileMode(Device device, int mode);

}
