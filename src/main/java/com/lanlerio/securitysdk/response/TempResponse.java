/*
 * BaseResponse subclass whose data field holds a list of TempEntry items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.TempEntry;

import java.util.List;

public class TempResponse extends BaseResponse {

    public List<TempEntry> data;

}
