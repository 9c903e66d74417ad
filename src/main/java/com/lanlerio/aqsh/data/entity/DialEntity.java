/*
 * Serializable holder of one item's ids, name and image paths; DialAllClassEntry.bp_list holds
 * these.
 */
package com.lanlerio.aqsh.data.entity;

import java.io.Serializable;

public class DialEntity implements Serializable{
    public int id;
    public String uid;
    public String bp_name;
    public String render_img_path;
    public String thumbnail_img_path;
    public String c_id;
}
