/*
 * Callbacks that the night mode presenter drives: set or revert the main switch, apply loaded
 * switch states, and report a successful save.
 */
package com.lanlerio.aqsh.activity.nightmode;

import com.lanlerio.aqsh.data.entity.DeviceSwitch;
import com.lanlerio.aqsh.ui.common.core.PageView;

import java.util.List;

public interface NightModeView extends PageView {

    void setSwitchChecked(int value);
    void restoreSwitchChecked();

    /**
     * 更新开关状态。
     *
     * @param list 开关状态列表
     */
    void applyDeviceSwitchs(List<DeviceSwitch> list);

    void onSetSuccess();
}
