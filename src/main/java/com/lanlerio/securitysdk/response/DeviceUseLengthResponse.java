/*
 * Response listing device usage durations as DeviceUseLengthBean items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DeviceUseLengthBean;

import java.util.List;

public class DeviceUseLengthResponse extends BaseResponse {
    public List<DeviceUseLengthBean> data; // 使用时长数据集合
}
