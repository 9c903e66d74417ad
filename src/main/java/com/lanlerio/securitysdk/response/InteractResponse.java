/*
 * Carries a list of InteractChildEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.InteractChildEntry;

import java.util.List;

public class InteractResponse extends BaseResponse{
	
	public List<InteractChildEntry> data;
	
}
