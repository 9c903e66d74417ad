/*
 * Carries one notice text with its int noticeid on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

public class NoticeResponse extends BaseResponse {

	public int noticeid;
	
	
	public String notice;
	
}
