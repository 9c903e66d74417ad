/*
 * BaseResponse subclass whose data field holds a list of DialEntity objects.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DialEntity;

import java.util.List;

public class RtosBpListByClassResponse extends BaseResponse {
    public List<DialEntity> data;

}
