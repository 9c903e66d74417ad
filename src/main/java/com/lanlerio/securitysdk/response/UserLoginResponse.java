/*
 * BaseResponse subclass holding several groups of fields: a sid string and a list of User in data,
 * version texts, and a boolean umengReport flag. It also holds a nested GuangGaoUrl with six
 * guanggao and six pic strings, a MemberInfoEntry, and the total_did and app_config values kept as
 * raw strings.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.MemberInfoEntry;
import com.lanlerio.securitysdk.bean.User;

import java.util.List;

public class UserLoginResponse extends BaseResponse {
    public String sid;

    /**
     * Starts at -1 rather than 0, so when nothing assigns it the value stays -1 and is
     * distinguishable from an explicit 0.
     */
    public int logsessionswitch = -1;

    public List<User> data;
    public String version;
    public String versionMessage;
    public boolean umengReport;
    public GuangGaoUrl guangGaoUrl;

    public MemberInfoEntry memberInfo;

    public String total_did_config;
    public String total_did_id;
    public String total_did_model;

    public String app_config;

    public class GuangGaoUrl {
        public String guanggao1;
        public String guanggao2;
        public String guanggao3;
        public String guanggao4;
        public String guanggao5;
        public String guanggao6;
        public String pic1;
        public String pic2;
        public String pic3;
        public String pic4;
        public String pic5;
        public String pic6;
    }
}
