package com.lanlerio.securitysdk.response;

/**
 * 表示获取体温监测设置信息
 */
public class BodyTempSetInfoResponse extends BaseResponse{
    /**
     * Only 1 is documented as on. hours holds the period length in hours.
     */
    public int open; // 体温监测开关， 1 表示开启
    public int hours; // 小时时间段
}
