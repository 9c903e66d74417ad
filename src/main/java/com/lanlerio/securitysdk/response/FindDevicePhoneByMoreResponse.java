/*
 * Carries a list of DevicePhone items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DevicePhone;

import java.util.List;

public class FindDevicePhoneByMoreResponse extends BaseResponse{
	
	public List<DevicePhone> data;
	
}
