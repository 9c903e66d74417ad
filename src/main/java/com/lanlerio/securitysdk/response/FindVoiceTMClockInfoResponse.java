/*
 * Carries VoiceTMClockInfo entries in data and a separate int max_count beside them.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;

import java.util.List;

public class FindVoiceTMClockInfoResponse extends BaseResponse {
	
	public List<VoiceTMClockInfo> data;
	
	public int max_count;
	
}
