/*
 * Response carrying a list of chat messages together with group and single chat counts.
 * MessageData is a static nested class, so entries can be created without a response instance; its
 * type and flag fields hold the numeric codes listed beside them.
 */
package com.lanlerio.securitysdk.response;

import java.util.Date;
import java.util.List;

/**
 * 表示聊天记录的消息响应
 */

public class ChatRecordResponse extends BaseResponse {
    public List<MessageData> data; // 消息列表
    public int groupChat; // 群聊数量
    public int singleChat; // 单聊数量

    /**
     * 表示一个消息实体类，各个消息类需继承这个消息实体类
     */
    public static class MessageData {
        public Date create_time;
        public String device_info_id;
        public String path;
        public int type; // 消息类型:1.对讲语音，2.即时语音，3.群组语音，4发送文本消息，5.发送图片，6.sos录音，8:发送视频，9:语音留言，10:名片'
        public long user_id;
        public int file_type;
        public long size;
        public int flag;// 对方是否已读 1已读 0未读 -1失败
    }
}
