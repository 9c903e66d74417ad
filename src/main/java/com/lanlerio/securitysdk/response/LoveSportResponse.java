/*
 * Carries DataEntity rows of heart rate, calories and duration, all stored as ints. The data field
 * is public and also has a setter.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

public class LoveSportResponse extends BaseResponse {

	public List<DataEntity> data;

	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public class DataEntity {

		/** 心率 */
		public int heart_rate;

		/** 运动产生的热量 */
		public int calory;

		/** 运动的时长 */
		public int duration;

	}

}
