/*
 * Adds the photo records to BaseResponse. A record's path yields its file name, e.g. "c.jpg" from
 * "a/b/c.jpg", and createtime is text that callers must parse.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

/**
 * 照片墙(v2_findPictrueDoorInfo)的响应
 */
public class PhotoWallResponse extends BaseResponse {

    public List<PhotoTmp> data;

    /**
     * One photo on the server. createtime is "yyyy-MM-dd HH:mm:ss"; path is the server path, whose
     * last segment is the file name.
     */
    public static class PhotoTmp {
        public long id;
        public String did; // 设备号
        public String createtime; // 拍摄时间
        public String path; // 文件路径
        public byte type; // 照片类型
        public String snumber;
    }
}
