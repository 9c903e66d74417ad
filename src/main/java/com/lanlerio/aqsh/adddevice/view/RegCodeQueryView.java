/*
 * Starts a registration-code lookup; RegCodePresenter implements it and answers through
 * RegCodeLoadView.onRegCodeLoaded.
 */
package com.lanlerio.aqsh.adddevice.view;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * 查询注册码
 */
public interface RegCodeQueryView extends PageLifecycle {
    void queryRegCode(User user, Device device);
}
