/*
 * Carries Data rows, each pairing a c_time string with a tel string.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

public class RefusePhoneRecordResponse extends BaseResponse {

	public List<Data> data;

	public class Data {
		public String c_time;
		public String tel;
	}

}
