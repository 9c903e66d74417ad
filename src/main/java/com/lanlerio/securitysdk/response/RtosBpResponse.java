/*
 * BaseResponse subclass whose data field holds a list of RtosBpEntry items.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.RtosBpEntry;

import java.util.List;

public class RtosBpResponse extends BaseResponse {

    public List<RtosBpEntry> data;

}
