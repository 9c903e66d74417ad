/*
 * Entry point for starting a device bind; AddDevicePresenter implements it.
 */
package com.lanlerio.aqsh.adddevice.view;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * 绑定设备
 */
public interface AddDeviceResultView extends PageLifecycle {
    /**
     * The result returns through AddDeviceView.onBindResult.
     */
    void bindDevice(int what, String nickname, String did, String babyName, String phone);
}
