/*
 * Screen that shows a pull-to-refresh list of device alarms and picks one of three presenters
 * based on the reminder type passed in the intent and on the current device. The reminder type is
 * read before the base activity is created, then drives the presenter choice, the list icon and
 * the title. The presenter reaches the list, the swipe layout and the title icon through the
 * AlarmClockView getters.
 */
package com.lanlerio.aqsh.alarm.alarmClock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.alarm.alarmClock.clock.AlarmClockPresenter;
import com.lanlerio.aqsh.alarm.alarmClock.drag.DragClockPresenter;
import com.lanlerio.aqsh.alarm.alarmClock.tm.TMClockPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

@Router("device/clock")
public class AlarmClockActivity extends BaseActivity<AlarmClockContract> implements AlarmClockView {
    /**
     * 吃药0：闹钟  1：拖药提醒
     */
    private byte reminderType = 0;

    SwipeToLoadLayout swipeLayout;
    ImageView listIcon;
    RecyclerView recyclerView;
    ImageView titleRightIcon;

    @Override
    public byte getReminderType() {
        return reminderType;
    }

    @Override
    public SwipeToLoadLayout getSwipeLayout() {
        return swipeLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public AlarmClockContract getAction() {
        // These branches set icons on views assigned in initViews, so getAction must run after
        // initViews.
        if (reminderType == 1) {

            // Only the drag reminder type checks the device field DD; with value 2 it also shows
            // an add icon on the title's right side.
            if (getApp().getCurrentDevice().DD == 2) {
                titleRightIcon.setVisibility(View.VISIBLE);
                titleRightIcon.setImageResource(R.drawable.ic_add_black_24dp);
                return new TMClockPresenter(this);
            }

            listIcon.setImageResource(R.drawable.clock_list_icon_drag);
            return new DragClockPresenter(this);
        }

        listIcon.setImageResource(R.drawable.clock_list_icon);
        return new AlarmClockPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        titleRightIcon = (ImageView) findViewById(R.id.title_right_iv);
        listIcon = (ImageView) findViewById(R.id.image_view);
    }

    @Override
    public View getTitleRightView() {
        return titleRightIcon;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read from the intent before super.onCreate; getAction and getTitleRes branch on this
        // value, so it has to be set before the base class can call them. A missing extra defaults
        // to 0.
        reminderType = getIntent().getByteExtra("key_type", (byte) 0);
        if (reminderType == 1) {
            LogHelper.print("==============吃药提醒==============");
        } else {
            LogHelper.print("==============设备闹钟==============");
        }

        super.onCreate(savedInstanceState);
        setTitleBarTitle(getTitleRes());
    }

    public int getTitleRes() {
        if (reminderType == 1) {
            return R.string.drag_reminder;
        }

        // A title for one particular device model; every other model gets the generic watch alarm
        // title.
        if ("g72gra".equals(getApp().getCurrentDevice().model)) {
            return R.string.feed_reminder;
        }

        return R.string.setting_watch_clock;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_common_refresh_recyclerview;
    }
}
