/*
 * Response listing blood pressure pairs, high pcp and low pdp, by device and time. PcpPdp also
 * carries isTitle and titleString header fields.
 */
package com.lanlerio.securitysdk.response;

import java.util.Date;
import java.util.List;

/**
 * 表示获取血压信息的响应
 */
public class FindBpxyInfoResponse extends BaseResponse {
    public List<PcpPdp> data; // 血压对

    public static class PcpPdp {
        public long id;
        public Date createtime;
        public int pcp; // 血压高压
        public String device_info_id; // 设备id
        public int pdp; // 血压低压
        public boolean isTitle;
        public String titleString;
    }
}
