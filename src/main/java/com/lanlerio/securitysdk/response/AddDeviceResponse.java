package com.lanlerio.securitysdk.response;

/**
 * 绑定设备的回复
 */
public class AddDeviceResponse extends BaseResponse {
    public byte type; // 1 admin 2 common，设备角色
    public String sid; // 应该是属于哪个应用
    public String this_did_model; // 设备型号 model
    public String this_did_id; // 设备id
    public String this_did_config; // 设备配置信息，需要保存到本地库

    /**
     * type should be one of these two; 0 matches neither.
     */
    public static final byte TYPE_ADMIN = 1;
    public static final byte TYPE_COMMON = 2;
}
