package com.lanlerio.aqsh.adddevice.view;

import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

/**
 * 绑定设备
 */
public interface AddDeviceHostView extends ActivityOpener {
}
