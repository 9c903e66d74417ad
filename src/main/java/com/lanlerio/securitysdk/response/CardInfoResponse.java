/*
 * Response wrapping one DeviceCardEntry with a card's details.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.DeviceCardEntry;

/**
 * 表示名片详细信息
 */
public class CardInfoResponse extends BaseResponse {
    public DeviceCardEntry card_info; // 具体名片信息
}
