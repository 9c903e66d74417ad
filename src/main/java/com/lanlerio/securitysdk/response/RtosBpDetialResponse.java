/*
 * BaseResponse subclass whose data field holds a single DialDetailEntry.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DialDetailEntry;

public class RtosBpDetialResponse extends BaseResponse {
    public DialDetailEntry data;
}
