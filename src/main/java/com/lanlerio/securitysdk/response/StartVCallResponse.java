/*
 * BaseResponse subclass carrying start_time as a String, not a parsed time value.
 */
package com.lanlerio.securitysdk.response;

public class StartVCallResponse extends BaseResponse {

    public String start_time;

}
