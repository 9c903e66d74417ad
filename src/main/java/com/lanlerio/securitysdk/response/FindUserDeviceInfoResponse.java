/*
 * Carries a list of UserDeviceInfo items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.UserDeviceInfo;

import java.util.List;

public class FindUserDeviceInfoResponse extends BaseResponse{

	public List<UserDeviceInfo> data;
	
}
