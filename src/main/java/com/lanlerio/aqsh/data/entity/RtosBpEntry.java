/*
 * Plain holder of one item's ids, screen info, download URL, version and images; status starts at
 * -1, not 0.
 */
package com.lanlerio.aqsh.data.entity;

public class RtosBpEntry {
    public int id;
    public String uid;
    public String bp_name;
    public String screen_type;
    public String resolution;
    public String bin_url;
    public String verno;
    public String render_img_path;
    public String thumbnail_img_path;
    public int status = -1;
}
