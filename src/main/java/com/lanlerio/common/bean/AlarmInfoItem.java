/*
 * Plain data holder with one public counter and no behaviour.
 */
package com.lanlerio.common.bean;

/**
 * One alarm entry shown on the home page, with the number of its alarms not read yet.
 */
public class AlarmInfoItem {
    public int unread;
}
