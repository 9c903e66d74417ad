/*
 * Carries one HealthAutoSetEntry in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.HealthAutoSetEntry;

public class HealthAutoSetResponse extends BaseResponse {

	public HealthAutoSetEntry data;
	
}
