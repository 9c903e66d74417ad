/*
 * Plain holder of a remote recording's id, creation time, path and size.
 */
package com.lanlerio.aqsh.data.entity;

public class RemoteRecordEntry {
    public long id;
    public String create_time;
    public String path;
    public int size;
}
