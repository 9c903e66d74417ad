/*
 * Response listing collected SMS entries as CollectSmsListDataEntry items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.CollectSmsListDataEntry;

import java.util.List;

public class CollectSmsListResponse extends BaseResponse {
    public List<CollectSmsListDataEntry> data; // 收集信息集合

}
