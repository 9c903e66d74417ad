/*
 * BaseResponse subclass whose open state arrives as a String, not a boolean or int.
 */
package com.lanlerio.securitysdk.response;

public class WhitelistStateResponse extends BaseResponse {

    public String open;


}
