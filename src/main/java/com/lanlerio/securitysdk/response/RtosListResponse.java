/*
 * BaseResponse subclass whose data field holds a list of RtosStoreEntry items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.RtosStoreEntry;

import java.util.List;

public class RtosListResponse extends BaseResponse {

    public List<RtosStoreEntry> data;

}
