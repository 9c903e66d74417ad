/*
 * View contract for the guard page: it receives the saved entries and the latest alarm through
 * separate calls that can arrive in any order.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface SecurityGuardView extends ActivityOpener {

    // 展示已设置的WiFi列表
    void showEntries(List<JxshEntry> entries);

    void showAlarm(AlarmInfo alarm);
}
