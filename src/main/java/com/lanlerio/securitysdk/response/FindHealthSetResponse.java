/*
 * Adds the list of HealthSet entries to BaseResponse's fields.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.securitysdk.bean.HealthSet;

import java.util.List;

/**
 * 健康设置(v2_findHealthSet)的响应，data 中第一条为当前设备的设置
 */
public class FindHealthSetResponse extends BaseResponse {
    public List<HealthSet> data;
}
