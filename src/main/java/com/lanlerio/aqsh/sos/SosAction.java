/*
 * Presenter contract for the SOS screen: on top of the inherited settings calls, it saves numbers
 * and queries the high service.
 */
package com.lanlerio.aqsh.sos;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.setting.presenter.SettingView;

public interface SosAction extends SettingView {

    void saveSetting(User user, Device device, Setting setting);

    void queryHighService();
}
