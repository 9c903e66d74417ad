/*
 * Adds to SettingLoadView the callback through which the presenter hands back a work mode command
 * response.
 */
package com.lanlerio.aqsh.workmode;

import com.lanlerio.aqsh.ui.setting.presenter.SettingLoadView;
import com.lanlerio.securitysdk.response.BaseResponse;

public interface WorkModeView extends SettingLoadView {
    void showResult(BaseResponse response);
}
