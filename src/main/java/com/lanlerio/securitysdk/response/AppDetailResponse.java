/*
 * Response wrapping a single AppInfoModel with one app's details in data.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.AppInfoModel;

/**
 * 表示应用详情信息
 */

public class AppDetailResponse extends BaseResponse {
    public AppInfoModel data; // 具体的应用信息
}
