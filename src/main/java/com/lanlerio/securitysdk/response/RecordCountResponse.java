/*
 * Plain holder of a status code and the two unread counts, with no message field.
 */
package com.lanlerio.securitysdk.response;

/**
 * 未读录音和照片条数(v2_get_audiorecord_count)的响应
 */
public class RecordCountResponse {
    /**
     * Does not extend BaseResponse, like AudioRecordResponse: status plus the two counts.
     */
    public int status; // 状态码
    public int count; // 录音条数
    public int photocount; // 照片条数
}
