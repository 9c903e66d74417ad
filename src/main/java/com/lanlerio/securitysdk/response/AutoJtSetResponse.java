/*
 * Response wrapping auto-answer settings: a 0/1 status and the number sequence.
 */
package com.lanlerio.securitysdk.response;

public class AutoJtSetResponse extends BaseResponse {
    public AutoJtSetEntry data;

    public class AutoJtSetEntry {
        public int status; // 0 不自动接听 1 接听
        public String tels; // 自动接听号码序列
    }
}
