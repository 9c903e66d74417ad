/*
 * Stands alone without BaseResponse and holds three ints: code, status and signal.
 */
package com.lanlerio.securitysdk.response;

public class GSMSingalResponse{

	public int code;
	
	public int status;
	
	public int signal;
	
}
