/*
 * Response with remind_days and a list of DevicePositionMemberEntry items for paid services.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DevicePositionMemberEntry;

import java.util.List;

public class DevicePositionMemberResponse extends BaseResponse {
    public int remind_days;
    public List<DevicePositionMemberEntry> data; // 付费才数据集合
}
