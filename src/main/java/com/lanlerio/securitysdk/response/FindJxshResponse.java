/*
 * Carries JxshEntry items in data plus an int num beside them.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.JxshEntry;

import java.util.List;

public class FindJxshResponse extends BaseResponse {

	public List<JxshEntry> data;

	public int num;
}
