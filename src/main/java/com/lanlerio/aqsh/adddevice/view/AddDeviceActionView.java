package com.lanlerio.aqsh.adddevice.view;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * 绑定设备 -> 动作
 */
public interface AddDeviceActionView extends PageLifecycle {
}
