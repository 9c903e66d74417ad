/*
 * Mutable bean with two public string fields and no behavior; either field stays null until it is
 * set.
 */
package com.lanlerio.aqsh.data.bean;

/**
 * One friend of the current device, as listed by the friends query. did is the friend device's id
 * (shown in the list); relation_id names the friendship when it is deleted.
 */
public class Friend {
    public String did;
    public String relation_id;
}
