/*
 * Carries a list of PbInfoEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.PbInfoEntry;

import java.util.List;

public class PbInfoResponse extends BaseResponse {
	
	public List<PbInfoEntry> data;
	
}
