package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.AppStoreBannerEntry;

import java.util.List;

/**
 * 表示应用市场的 Banner 信息
 */
public class AppStoreBannerResponse extends BaseResponse{
    /**
     * data is null unless filled; check it before iterating.
     */
    public List<AppStoreBannerEntry> data; // app banner 信息
}
