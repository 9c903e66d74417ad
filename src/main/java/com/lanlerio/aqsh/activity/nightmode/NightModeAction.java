package com.lanlerio.aqsh.activity.nightmode;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.switchs.action.SwitchOption;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.util.List;

public interface NightModeAction extends PageLifecycle {

    /**
     * 从服务器加载开关列表。
     *
     * @param device 目标设备。
     */
    void loadSwitchs(Device device);

    /**
     * 保存开关设置项。
     *
     * @param index      勿扰模式开关值
     * @param switchList 其他开关项
     */
    void saveSettings(String index, List<SwitchOption> switchList);
}
