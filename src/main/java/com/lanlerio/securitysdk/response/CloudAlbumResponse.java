/*
 * Response listing cloud album pictures as DataEntity items, each holding an id, a device id, a
 * time string and an image path; DataEntity implements Serializable.
 */
package com.lanlerio.securitysdk.response;

import java.io.Serializable;
import java.util.List;

public class CloudAlbumResponse extends BaseResponse {
    public List<DataEntity> data; // 静态图片云播数据集合

    public class DataEntity implements Serializable {
        public int id; // 地址id
        public String did; // 设备id
        public String timestamppp; // crate_time
        public String path; // 图片地址
    }
}
