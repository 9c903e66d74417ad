/*
 * Response returning only the server UTC time of the send, as yyyyMMddHHmmss text.
 */
package com.lanlerio.securitysdk.response;

/**
 * 表示发送通知的响应消息
 */

public class ChatSendResponse extends BaseResponse {

    public String current_utc_time; // 格式 yyyyMMddHHmmss
}
