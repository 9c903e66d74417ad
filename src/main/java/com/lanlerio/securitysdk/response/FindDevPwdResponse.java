/*
 * Carries a list of FindDevPwdEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.FindDevPwdEntry;

import java.util.List;

public class FindDevPwdResponse extends BaseResponse{
	
	public List<FindDevPwdEntry> data;
	
}
