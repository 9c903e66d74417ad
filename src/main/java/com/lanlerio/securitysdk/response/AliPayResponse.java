/*
 * Response adding a trade number and a data string to BaseResponse.
 */
package com.lanlerio.securitysdk.response;

public class AliPayResponse extends BaseResponse {
    public String trade_no;
    public String data;
}
