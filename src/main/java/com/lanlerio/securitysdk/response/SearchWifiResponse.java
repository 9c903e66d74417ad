/*
 * Extends BaseCmdResponse rather than BaseResponse, and returns its results as a plain String
 * array in data.
 */
package com.lanlerio.securitysdk.response;

public class SearchWifiResponse extends BaseCmdResponse {
    public String[] data;
}
