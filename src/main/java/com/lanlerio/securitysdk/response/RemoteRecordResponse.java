/*
 * Stands alone without BaseResponse and holds an int status, an int count and a message list of
 * RemoteRecordEntry.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.RemoteRecordEntry;

import java.util.List;

public class RemoteRecordResponse{
	
	public int status;
	
	public int count;
	
	public List<RemoteRecordEntry> message;
	
}
