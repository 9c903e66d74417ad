package com.lanlerio.securitysdk.response;

import java.util.List;

/**
 * 表示通话记录
 */

public class CallLogResponse extends BaseResponse {
    public List<DataEntity> data; // 通话记录信息

    /**
     * DataEntity is an inner class, so instances need an enclosing CallLogResponse.
     */
    public class DataEntity {
        public int type; // 通话类型，3：漫游 2：呼出 1:呼入
        public String contact_name; // 通话人名字
        public String call_time; // 通话时间
        public int call_sec; // 通话时间 秒
        public String tel; // 电话号码
        public int status; // 通话状态，导入时默认为0
    }
}
