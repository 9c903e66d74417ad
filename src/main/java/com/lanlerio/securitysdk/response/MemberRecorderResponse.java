/*
 * Carries a list of MemberRecorderEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.MemberRecorderEntry;

import java.util.List;

public class MemberRecorderResponse extends BaseResponse {
	
	public List<MemberRecorderEntry> data;
	
}
