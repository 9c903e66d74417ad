/*
 * Plain holder of ctime, vcode and content strings, with no behavior.
 */
package com.lanlerio.aqsh.data.entity;

public class FindDevPwdEntry {
    public String ctime;
    public String vcode;
    public String content;
}
