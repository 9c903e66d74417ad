/*
 * Response wrapping one AppStoreRecommendEntry with the store's banner content in data.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.AppStoreRecommendEntry;

/**
 * 表示应用市场的 banner，包含轮询、吃瓜广场等
 */
public class AppStoreRecommendResponse extends BaseResponse{
    public AppStoreRecommendEntry data; // banner 信息
}
