/*
 * Carries a list of SafeZone items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.SafeZone;

import java.util.List;

public class FindRailResponse1 extends BaseResponse {
	
	public List<SafeZone> data;
	
}
