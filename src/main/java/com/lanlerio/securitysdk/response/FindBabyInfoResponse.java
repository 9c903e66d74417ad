/*
 * Response listing baby profiles as BabyInfo items. parseBabyInfo turns one item into the app's
 * own entity class of the same simple name. That class is written fully qualified because the
 * nested BabyInfo would otherwise shadow it. Each call returns a new entity, so changing it does
 * not touch the response item.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

/**
 * 表示查询宝贝信息
 */
public class FindBabyInfoResponse extends BaseResponse {
    public List<BabyInfo> data;

    public class BabyInfo {
        public long id; // 宝宝id
        public String name; // 名字
        public String address; // 地址
        public String birthday; // 生日
        public short height; // 身高
        public String interests; // 喜好
        public String mark; // 标记
        public String school; // 学校
        public byte sex; // 性别 1女，2 男
        public String local; // 本地头像路径
        public byte xingzuo; // 星座
        public String did; // 设备id
        public String path; // 头像路径
        public String upload_time; // 更新时间

        public com.lanlerio.aqsh.data.entity.BabyInfo parseBabyInfo() {
            com.lanlerio.aqsh.data.entity.BabyInfo babyInfo = new com.lanlerio.aqsh.data.entity.BabyInfo();
            // The response's id is stored through setBabyInfoId on the entity.
            babyInfo.setBabyInfoId(id);
            babyInfo.setName(name);
            babyInfo.setAddress(address);
            babyInfo.setBirthday(birthday);
            babyInfo.setHeight(height);
            babyInfo.setInterests(interests);
            babyInfo.setMark(mark);
            babyInfo.setSchool(school);
            babyInfo.setSex(sex);
            babyInfo.setXingzuo(xingzuo);
            // path, upload_time and local are assigned directly as fields, while the others go
            // through setters. A field added to this class and not copied here is dropped from the
            // entity.
            babyInfo.path = path;
            babyInfo.upload_time = upload_time;
            babyInfo.setDid(did);
            babyInfo.local = local;
            return babyInfo;
        }
    }
}
