/*
 * Stands alone without BaseResponse, holding just an int code and a msg string.
 */
package com.lanlerio.securitysdk.response;

public class RYBaseResponse {
    public int code;
    public String msg;
}
