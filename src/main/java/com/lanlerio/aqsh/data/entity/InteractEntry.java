/*
 * Groups InteractChildEntry items under one date string.
 */
package com.lanlerio.aqsh.data.entity;

import java.util.List;

/**
 * 父类，下面包含字类集合
 */
public class InteractEntry {
    public String date;
    public List<InteractChildEntry> datas;
}
