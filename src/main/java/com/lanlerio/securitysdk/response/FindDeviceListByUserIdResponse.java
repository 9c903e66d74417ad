/*
 * Holds five plain string fields on top of BaseResponse; nothing here parses or splits them.
 */
package com.lanlerio.securitysdk.response;

public class FindDeviceListByUserIdResponse extends BaseResponse {

	public String didstr;
	
	public String total_did_config;
	
	public String total_did_id;
	public String total_did_model;

	public String didrole;

}
