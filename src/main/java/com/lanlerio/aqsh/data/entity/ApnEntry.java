/*
 * Plain holder for an APN name and its login credentials.
 */
package com.lanlerio.aqsh.data.entity;

public class ApnEntry {
    public String apnname;
    public String username;
    public String password;
}
