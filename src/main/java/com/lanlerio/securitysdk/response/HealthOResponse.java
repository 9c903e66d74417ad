/*
 * Carries a list of HealthOEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.HealthOEntry;

import java.util.List;

public class HealthOResponse extends BaseResponse {
	
	public List<HealthOEntry> data;
	
}
