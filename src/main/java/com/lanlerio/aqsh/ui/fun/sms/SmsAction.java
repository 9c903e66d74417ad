/*
 * Presenter contract for the SMS screen: the inherited setting calls plus sending the edited
 * values to a device.
 */
package com.lanlerio.aqsh.ui.fun.sms;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.setting.presenter.SettingView;

public interface SmsAction extends SettingView {

    void sendSetting(Device device, Setting setting, String mobile, boolean batteryOpen, boolean sosOpen, boolean removeOpen);
}
