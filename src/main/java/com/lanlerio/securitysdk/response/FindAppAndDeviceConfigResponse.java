package com.lanlerio.securitysdk.response;

/**
 * 查询 app  和设备的配置信息
 */
public class FindAppAndDeviceConfigResponse extends BaseResponse {
    /**
     * All three are kept as raw strings; nothing here parses them.
     */
    public String app_config; // app config 的配置信息
    public String device_configs; // 设备的配置信息
    public String device_models; // 设备的型号
}
