/*
 * Adds no fields or methods; it only reuses what BaseResponse defines.
 */
package com.lanlerio.securitysdk.response;

public class RtosAppStatusResponse extends BaseResponse {
	
}
