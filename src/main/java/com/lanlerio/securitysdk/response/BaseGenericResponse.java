/*
 * Generic response whose data field takes the payload type T.
 */
package com.lanlerio.securitysdk.response;

/**
 * 基础回执
 */
public class BaseGenericResponse<T> extends BaseResponse {
    public T data; // 具体的响应消息
}
