/*
 * Response reporting whether SMS collection is on: 1 on, 2 off.
 */
package com.lanlerio.securitysdk.response;

public class CollectSmsSetStatusResponse extends BaseResponse {
    public int open; // 是否开启短信收集功能，1：开启 2：关闭
}
