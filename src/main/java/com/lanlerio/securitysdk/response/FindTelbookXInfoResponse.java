/*
 * Carries TelBookX entries in data and a separate int max_count.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.TelBookX;

import java.util.List;

public class FindTelbookXInfoResponse extends BaseResponse{
	
	public List<TelBookX> data;
	
	public int max_count;
}
