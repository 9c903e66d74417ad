package com.lanlerio.securitysdk.response;

import java.util.Date;
import java.util.List;

/**
 * 表示获取云端告警信息的响应消息
 */
public class FindAlarmInfoResponse extends BaseResponse {
    public List<AlarmInfoGson> data; // 告警信息

    public class AlarmInfoGson {
        public long id;
        public Date createtime; // 告警时间
        public String message; // 告警内容
        /**
         * type is a string, so compare it with "1", not with 1.
         */
        public String type; // 类型 1: 关键字释放报警 2：GPS休眠 3：网络充值／网络更换通知 4：强拆报警
        // 5：拒接报警 6:关机报警 7：离线报警 8：拔手表报警 9：低电提醒 10：地理围栏禁区报警 11：地理围栏安全区域报警
    }
}
