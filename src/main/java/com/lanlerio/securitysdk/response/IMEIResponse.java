/*
 * Carries an ArrayList of IMEIBean items, each holding one imei string.
 */
package com.lanlerio.securitysdk.response;

import java.util.ArrayList;

public class IMEIResponse extends BaseResponse {
    
	public ArrayList<IMEIBean> data;
	
	public class IMEIBean{
		public String imei;
	}
	
}
