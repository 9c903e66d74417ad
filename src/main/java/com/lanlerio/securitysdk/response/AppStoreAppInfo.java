/*
 * Response for the app store listing, with a list of AppInfoModel in data.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.AppInfoModel;

import java.util.List;

/**
 * 表示应用市场中应用信息
 */
public class AppStoreAppInfo extends BaseResponse{
    public List<AppInfoModel> data; // 应用信息集合
}
