/*
 * Presenter actions the call-phone screen can request, plus page lifecycle callbacks.
 */
package com.lanlerio.aqsh.callPhone;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface CallPhoneView extends PageLifecycle {

    void updateDevicePhone(Device device, String phone);
}
