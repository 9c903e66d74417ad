package com.lanlerio.aqsh.ui.fun.chat.record;

/**
 * 错误码查询 <br/>
 * 文件路径不可用 1002 <br/>
 * 录音时间过短或停止录音异常 1001 <br/>
 * 停止录音空指针异常 1003 <br/>
 *
 */
public class RecordException extends Exception {

    /**
     * Holds one of the codes listed above.
     */
    public int errorCode;

    public RecordException(int errorCode) {
        this.errorCode = errorCode;
    }
}
