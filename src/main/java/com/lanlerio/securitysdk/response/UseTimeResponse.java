/*
 * BaseResponse subclass with int times and open, a String app_uid_list, and test preset to "test".
 */
package com.lanlerio.securitysdk.response;

public class UseTimeResponse extends BaseResponse {

    public int times;
    public int open;
    public String app_uid_list;

    public String test="test";

}
