/*
 * Carries one FallsReminder object in data on top of BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.FallsReminder;

public class FindFallsReminderResponse extends BaseResponse {
	
	public FallsReminder data;
	
}
