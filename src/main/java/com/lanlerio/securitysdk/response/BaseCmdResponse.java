/*
 * Adds only the device command's code to BaseResponse's fields. Deciding what a code means is left
 * to callers.
 */
package com.lanlerio.securitysdk.response;

/**
 * 指令回执：发给手表的指令(v2_sendOrder)的结果
 * <p>
 * code is the device command result on top of status and message: 200 and 602 mean the command
 * went through, 600/601 a lost session, 605/607 a configuration change; any other code is a
 * failure (see ResponseCodeChecker).
 */
public class BaseCmdResponse extends BaseResponse {
    public int code; // 指令结果码
}
