/*
 * Adds the friend list, and newpp kept as a plain string, to BaseResponse.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.bean.Friend;

import java.util.List;

/**
 * 手表好友(v2_findFriendInfo)的响应。newpp is empty when the friends may be deleted.
 */
public class FindFriendsResponse extends BaseResponse {
    public List<Friend> data; // 好友列表
    public String newpp;
}
