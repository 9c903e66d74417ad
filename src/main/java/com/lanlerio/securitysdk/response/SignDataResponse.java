/*
 * Plain holder that does not extend BaseResponse, carrying sigStr, an int status, and a timestamp
 * kept as a String.
 */
package com.lanlerio.securitysdk.response;

/**
 * 获取授权信息
 */

public class SignDataResponse {

    public String sigStr;
    public int status;
    public String timestamp;

}
