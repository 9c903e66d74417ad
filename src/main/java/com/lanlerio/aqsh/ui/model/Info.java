/*
 * Groups alarm records under one title. getDefaultInstance sets the title and starts an empty
 * list, and addAlarmInfo appends to it in call order.
 */
package com.lanlerio.aqsh.ui.model;

import com.lanlerio.aqsh.data.entity.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

public class Info {
    public String title;
    public final List<AlarmInfo> infos = new ArrayList<>();

    public static Info getDefaultInstance(String title) {
        Info info = new Info();
        info.title = title;
        return info;
    }

    public void addAlarmInfo(AlarmInfo alarmInfo) {
        this.infos.add(alarmInfo);
    }
}
