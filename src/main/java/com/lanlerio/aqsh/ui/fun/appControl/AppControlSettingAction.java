/*
 * Presenter contract for the time slot settings page, which sends the edited slots to the server.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.securitysdk.response.AppControlResponse;

import java.util.List;

public interface AppControlSettingAction extends PageLifecycle {
    // 保存时间段设置
    void saveTimeSettings(List<AppControlResponse.TimeEntity> timeList);
}
