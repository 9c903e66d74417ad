/*
 * Plain holder pairing a did with a path string.
 */
package com.lanlerio.aqsh.data.entity;

public class PbInfoEntry {
    public String did;
    public String path;
}
