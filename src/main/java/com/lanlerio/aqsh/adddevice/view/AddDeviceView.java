/*
 * Page contract for the bind flow. AddDevicePresenter reads getDid to decide whether to send the
 * phone event, and reports every server reply, successful or not, through onBindResult.
 */
package com.lanlerio.aqsh.adddevice.view;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.response.AddDeviceResponse;

/**
 * 绑定设备 -> 查找并填写
 */
public interface AddDeviceView extends ActivityNavigator {
    //------------------- 打开其他View方式 -------------------//

    void showDeviceDetail(int status, int validtime, String did, String name, String selfPhone, String code);
    void showBindingDone();

    //------------------- 一些数据对外提供方式 -------------------//

    String getDid();

    //------------------- 一些对外提供的操作方式 -------------------//

    void onBindResult(AddDeviceResponse response, String did, String name, String selfPhone);
}
