/*
 * Carries a list of DeviceSwitchInfo records, each holding a device id, a switch type, a switch
 * status and a phone string. All of these are read and written through plain accessors.
 */
package com.lanlerio.securitysdk.response;

import java.io.Serializable;
import java.util.List;

public class FindDeviceSwitchResponse extends BaseResponse{

	private List<DeviceSwitchInfo> data;

	public List<DeviceSwitchInfo> getData() {
		return data;
	}

	public void setData(List<DeviceSwitchInfo> data) {
		this.data = data;
	}

	public static class DeviceSwitchInfo implements Serializable,Cloneable {

		private String did;// 设备号

		private int type;// 开关类型

		private int status;// 开关状态

		private String phone;

		/**
		 * super.clone() already copies every field, and the explicit assignments repeat that copy.
		 * The copy is shallow, so the two objects share string references. If
		 * CloneNotSupportedException were thrown, the method returns null.
		 */
		@Override
		public Object clone() {
			DeviceSwitchInfo deviceSwitchInfo = null;
			try {
				deviceSwitchInfo = (DeviceSwitchInfo) super.clone();
				deviceSwitchInfo.did=this.did;
				deviceSwitchInfo.status=this.status;
				deviceSwitchInfo.type=this.type;
				deviceSwitchInfo.phone=this.phone;
			} catch (CloneNotSupportedException e) {
				e.toString();
			}
			return deviceSwitchInfo;
		}

		public String getDid() {
			return did;
		}

		public String getPhone() {
			return phone;
		}

		public int getStatus() {
			return status;
		}

		public int getType() {
			return type;
		}

		public void setDid(String did) {
			this.did = did;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

}
