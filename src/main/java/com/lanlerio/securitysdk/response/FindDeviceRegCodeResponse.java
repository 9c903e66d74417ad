/*
 * Carries a single reg_code string on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

public class FindDeviceRegCodeResponse extends BaseResponse{
	
	public String reg_code;
	
}
