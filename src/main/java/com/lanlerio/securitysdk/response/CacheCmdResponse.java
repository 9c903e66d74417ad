/*
 * Response listing message receipts as CacheCmdEntry items in data.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.CacheCmdEntry;

import java.util.List;

/**
 * 表示消息回执包含的数据
 */

public class CacheCmdResponse extends BaseResponse {
    public List<CacheCmdEntry> data;
}
