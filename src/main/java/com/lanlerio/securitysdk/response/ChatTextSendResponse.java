/*
 * Same time field as ChatSendResponse, but built on BaseCmdResponse instead.
 */
package com.lanlerio.securitysdk.response;

public class ChatTextSendResponse extends BaseCmdResponse {
    public String current_utc_time; // 格式 yyyyMMddHHmmss
}
