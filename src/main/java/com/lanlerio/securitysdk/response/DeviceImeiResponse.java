package com.lanlerio.securitysdk.response;

/**
 * 表示获取设备 IMEI 号的响应消息
 */
public class DeviceImeiResponse extends BaseResponse {
    /**
     * The IMEI is kept as a string, so leading zeros survive.
     */
    public String imei; // imei号
}
