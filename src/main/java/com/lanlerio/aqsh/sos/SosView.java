/*
 * Callbacks for the SOS presenter: show a server response, and pass the device id that controls
 * the high-service entry.
 */
package com.lanlerio.aqsh.sos;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.aqsh.ui.setting.presenter.SettingLoadView;
import com.lanlerio.securitysdk.response.BaseResponse;

public interface SosView extends ActivityNavigator, SettingLoadView {
    void showResponseMessage(BaseResponse baseResponse);

    void setDeviceId(String deviceId);
}
