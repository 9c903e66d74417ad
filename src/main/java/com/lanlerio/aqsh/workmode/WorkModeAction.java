/*
 * Presenter operations for the work mode screen: load the stored setting and send a new interval
 * to a device.
 */
package com.lanlerio.aqsh.workmode;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.setting.presenter.SettingView;

public interface WorkModeAction extends SettingView {

    void sendWorkMode(Device device, Setting setting, int upinterval);

    void loadSetting();
}
