/*
 * Carries a list of WifiEntry items in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.WifiEntry;

import java.util.List;

public class FindWifiInfoResponse extends BaseResponse {

	public List<WifiEntry> data;

}
