/*
 * View for switch screens: inherits the setting callbacks and adds showSwitches to display a
 * switch list.
 */
package com.lanlerio.aqsh.switchs.action;

import com.lanlerio.aqsh.data.entity.DeviceSwitch;
import com.lanlerio.aqsh.ui.setting.presenter.SettingLoadView;

import java.util.List;

public interface SwitchListView extends SettingLoadView {

    void showSwitches(List<DeviceSwitch> list);
}
