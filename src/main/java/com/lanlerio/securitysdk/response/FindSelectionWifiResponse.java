/*
 * Extends BaseCmdResponse rather than BaseResponse, and carries a plain list of strings.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

public class FindSelectionWifiResponse extends BaseCmdResponse {

	public List<String> data;
	
}
