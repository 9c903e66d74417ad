/*
 * Response listing family members as FamilyMemberEntry items in data.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;

import java.util.List;

public class FamilyMemberResponse extends BaseResponse {
    public List<FamilyMemberEntry> data; // 家庭成员集合
}
