/*
 * Response listing friend cards as DeviceCardEntry items in friend_card_list.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DeviceCardEntry;

import java.util.List;

/**
 * 好友名片
 */
public class CardFriendsResponse extends BaseResponse {
    public List<DeviceCardEntry> friend_card_list; // 好友名片列表
}
