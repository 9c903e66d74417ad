/*
 * Plain holder of an isOpen int and an intervals int.
 */
package com.lanlerio.aqsh.data.entity;

public class HealthAutoSetEntry {
    public int isOpen;
    public int intervals;

}
