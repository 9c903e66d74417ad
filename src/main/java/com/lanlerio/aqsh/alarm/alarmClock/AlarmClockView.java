/*
 * View side of the alarm screen, which gives presenters the reminder type, the refresh layout, the
 * list and the title's right-hand view.
 */
package com.lanlerio.aqsh.alarm.alarmClock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface AlarmClockView extends PageView {
    /***
     * 吃药0：闹钟  1：拖药提醒
     */
    byte getReminderType();

    SwipeToLoadLayout getSwipeLayout();

    RecyclerView getRecyclerView();

    View getTitleRightView();
}
