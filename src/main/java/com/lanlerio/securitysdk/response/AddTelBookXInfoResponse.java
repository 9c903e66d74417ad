/*
 * Response adding snum to BaseResponse; snum -1 means the entry cannot be added.
 */
package com.lanlerio.securitysdk.response;

public class AddTelBookXInfoResponse extends BaseResponse {
    public int snum; // 原因，状态 -1 表示不能添加
}
