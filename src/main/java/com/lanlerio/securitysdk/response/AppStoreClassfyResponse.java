/*
 * Response giving the app store categories as a list of AppStoreClassfyEntry items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.AppStoreClassfyEntry;

import java.util.List;

/**
 * 表示应用的分类
 */
public class AppStoreClassfyResponse extends BaseResponse{
    public List<AppStoreClassfyEntry> data; // 应用分类信息
}
