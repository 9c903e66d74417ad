/*
 * Switch operations on a Device, added to the setting operations; SwitchPresenter implements
 * loading, finding and updating them, and upSwitches also takes a Setting and minutes.
 */
package com.lanlerio.aqsh.switchs.action;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.setting.presenter.SettingView;

import java.util.List;

public interface SwitchView extends SettingView {

    void loadSwitches(Device device);

    void findSwitches(Device device);

    /**
     * @param options 要更新的列表
     * @param minutes 类型10开关对应的数值
     */
    void upSwitches(Device device, List<SwitchOption> options, Setting setting, int minutes);
}
