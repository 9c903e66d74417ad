/*
 * Carries a list of DialAllClassEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DialAllClassEntry;

import java.util.List;

public class RtosBpAllClassReponse extends BaseResponse {

	public List<DialAllClassEntry> data;
	
}
