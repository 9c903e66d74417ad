/*
 * Holds no logic; both public fields start null until a caller sets them.
 */
package com.lanlerio.aqsh.data.entity;

import java.util.Date;

/**
 * 此类存储的是缓存队列的指令和指令对应的时间
 */
public class CacheCmdEntry {
    public String cmd;
    public Date addtime;
}
