/*
 * Carries one MemberInfoEntry in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.MemberInfoEntry;

public class FindMemberInfoResponse extends BaseResponse {
    
	public MemberInfoEntry data;
	
}
