/*
 * Carries DevicePosition entries plus a battery value. The data field is public but can also be
 * reached through a getter and setter pair.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DevicePosition;

import java.util.List;

public class FindLastPositionResponse extends BaseResponse {

	/** 定位信息 */
	public List<DevicePosition> data;
	
	/**位置的电量*/
	public int battery;

	public List<DevicePosition> getData() {
		return data;
	}

	public void setData(List<DevicePosition> data) {
		this.data = data;
	}

}
