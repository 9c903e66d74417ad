/*
 * Carries a list of CorrectEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.CorrectEntry;

import java.util.List;

public class PositionCorrectResponse extends BaseResponse {
	
	public List<CorrectEntry> data;

}
