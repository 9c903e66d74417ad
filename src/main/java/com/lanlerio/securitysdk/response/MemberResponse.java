/*
 * Carries a list of NewMemberEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.NewMemberEntry;

import java.util.List;

public class MemberResponse extends BaseResponse {

	public List<NewMemberEntry> data;
	
}
