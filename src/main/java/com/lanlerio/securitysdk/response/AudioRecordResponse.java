package com.lanlerio.securitysdk.response;

import java.util.Date;
import java.util.List;

/**
 * 表示云播录音
 */

public class AudioRecordResponse {
    /**
     * Does not extend BaseResponse; it has its own status and no message field.
     */
    public int status; // 状态码
    public int photocount; // 总共条数
    public List<MessageItem> message; // 录音信息列表
    public List<MessageItem> photomessage; // 照片信息列表

    /**
     * MessageItem is an inner class and needs an enclosing response object.
     */
    public class MessageItem {
        public Date create_time; // 时间
        public long id; // 数据在数据库中的唯一id
        public String path; // 云播地址
        public int type; // 类型 1:车； 2:电话； 3:外拍； 4:对讲; 5： SOS；6：用户手动；10：云拍；
        // 写死 1：对讲语音, 2：即时语音，3：群组语音，5：SOS录音，9：语音留言
        public long user_id; // 用户id
        public long size; // 文件大小，单位 byte
        public int file_type; // 是否已读
    }
}
