/*
 * Plain holder for one group (id, name, two icon URLs) plus its DialEntity list in bp_list.
 */
package com.lanlerio.aqsh.data.entity;

import java.util.List;

public class DialAllClassEntry {
    public int id;
    public String name;
    public String app_icon_url;
    public String watch_icon_url;
    public List<DialEntity> bp_list;
}
