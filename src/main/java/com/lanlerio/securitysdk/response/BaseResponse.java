package com.lanlerio.securitysdk.response;

/**
 * 基础回执
 */
public class BaseResponse {
    /**
     * 3：未知内部调用错误
     * 6：内部调用错误
     * 12：发生未知错误
     * 13：数据转换错误
     * 14：参数错误
     * 15：系统错误
     * 26：系统错误(服务器)
     * 27：操作成功
     * 28：操作失败
     * 31：数据为空
     */
    public int setStatus;
    /**
     * status and setStatus are separate fields; the code list above describes setStatus.
     */
    public String message; // 提示消息，比如某些返回信息或者其他的，或者在回执错误的时候这些信息是有值的
    public int status; // 设置结果状态
}
