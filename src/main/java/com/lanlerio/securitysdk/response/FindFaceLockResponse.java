/*
 * Carries FaceLockEntry items in data and an int use_open value beside them.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.FaceLockEntry;

import java.util.List;

public class FindFaceLockResponse extends BaseResponse {
	
	public List<FaceLockEntry> data;
	
	public int use_open;
	
}
