/*
 * Plain holder of one item's detail fields, with prices kept as strings and integer status,
 * toll_flag and isPay values; it has no behavior.
 */
package com.lanlerio.aqsh.data.entity;

public class DialDetailEntry {
    public int id;
    public String uid;
    public String bp_name;
    public String sell_price;
    public String dis_price;
    public int status;
    public String bin_url;
    public String render_img_path;
    public String thumbnail_img_path;
    public String noid;
    public int toll_flag;
    public int mg_id;
    public int isPay;
}
