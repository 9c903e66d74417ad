/*
 * BaseResponse subclass that carries three fields: a list of DialClassEntry items in data, a
 * separate DialEntity list in hotClass, and an int count in have_num.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DialClassEntry;
import com.lanlerio.aqsh.data.entity.DialEntity;

import java.util.List;

public class RtosBpMainResponse extends BaseResponse {
    public List<DialClassEntry> data;

    public List<DialEntity> hotClass;
    public int have_num;
}
