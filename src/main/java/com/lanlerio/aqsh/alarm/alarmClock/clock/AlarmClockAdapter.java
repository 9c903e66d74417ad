/*
 * Shows a device's alarm clocks as a RecyclerView list of rows, each with the time, a repeat label
 * and an on/off switch, and passes row taps and switch releases to a ClockActionListener. The
 * adapter reads the caller's Clock list by position and never copies it, so the caller changes it
 * in place and then calls notifyDataSetChanged. The switch never toggles itself: its state comes
 * only from clock_open at bind time. While binding a one-time alarm, the row can switch itself off
 * using a time that the presenter cached in PreferenceStore.
 */
package com.lanlerio.aqsh.alarm.alarmClock.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The adapter also acts as a CompoundButton listener whose handler copies a checked state onto the
 * button's parent and all of that parent's children.
 */
public class AlarmClockAdapter extends RecyclerView.Adapter<AlarmClockAdapter.HoldView> implements CompoundButton.OnCheckedChangeListener {

    public class HoldView extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView weeksText;
        Switch enabledSwitch;
        View rootView;

        public HoldView(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.item_tm_tv_time);
            weeksText = (TextView) itemView.findViewById(R.id.item_tm_tv_weeks);
            enabledSwitch = (Switch) itemView.findViewById(R.id.item_tm_switch_compat);
            rootView = itemView.findViewById(R.id.item_tm_ll_root);
        }
    }

    /**
     * This is the caller's list, held by reference, so any change the caller makes shows up after
     * the next notify.
     */
    private List<Clock> clocks;
    private Context context;
    /**
     * Index 0 holds Sunday and indexes 1 to 6 hold Monday to Saturday, matching the character
     * positions of clock_week. The array is static, so every new adapter writes the strings again.
     */
    private static String[] weekNames = new String[7];
    private ClockActionListener listener;
    private PreferenceStore prefs;

    public AlarmClockAdapter(Context context, List<Clock> clocks, ClockActionListener listener) {
        prefs = PreferenceStore.getInstance(context);
        this.clocks = clocks;
        this.context = context;
        this.listener = listener;
        weekNames[1] = context.getString(R.string.monday);
        weekNames[2] = context.getString(R.string.tuesday);
        weekNames[3] = context.getString(R.string.wednesday);
        weekNames[4] = context.getString(R.string.thursday);
        weekNames[5] = context.getString(R.string.friday);
        weekNames[6] = context.getString(R.string.saturday);
        weekNames[0] = context.getString(R.string.sunday);
    }

    /**
     * Only a two-character string is parsed through ParseUtils.parseIntOrZero. Any other length
     * returns 0, so "7" gives 0 and not 7.
     */
    private int parseNumber(String s) {
        int num = 0;
        if (s.length() == 2) {
            if (s.startsWith("0"))
                s.replaceFirst("0", "");

            num = ParseUtils.parseIntOrZero(s);
        }

        return num;
    }

    @Override
    public void onBindViewHolder(final HoldView holder, int position) {
        final Clock clock = clocks.get(position);
        holder.timeText.setText(clock.clock_time);

        // The callback fires only on ACTION_UP, so one tap reports once, and it uses
        // getAdapterPosition so the position stays current after the list changes.
        holder.enabledSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    // 有一个弹起时间
                    listener.onItemTouch(clock, holder.getAdapterPosition());
                }
                // Returning true uses up every touch event, so the Switch never flips by itself;
                // it shows a new state only after the listener changes clock_open and the list is
                // bound again.
                return true;
            }
        });
        StringBuilder builder = new StringBuilder();
        // Type 1 is a one-time alarm, 2 is every day and 3 is a weekly pattern; any other value
        // leaves the repeat label empty.
        switch (clock.clock_type) {
            case 1:
                builder.append(context.getString(R.string.once));

                /**
                 * APP适配方案: 一次性如果时间点晚，或者过期了，则自动关闭这次闹钟
                 */
                if(clock.type == 0) {
                    // The value read under the clock's name is the cached next ring time that the
                    // presenter's cacheNextRing writes; 0 means nothing has been cached.
                    long oldTime = prefs.getLong(clock.clock_name);
                    long currentTime = System.currentTimeMillis();

                    // The alarm is closed only when it is open, a cached time exists, that time
                    // has passed, and the alarm's minute of the day is earlier than the current
                    // one.
                    if(clock.clock_open && (oldTime != 0 && currentTime > oldTime)) {
                        String[] arr = clock.clock_time.split(":");
                        if(arr.length == 2) {
                            int hour = parseNumber(arr[0]);
                            int minute = parseNumber(arr[1]);

                            Calendar instance = Calendar.getInstance();
                            instance.setTime(new Date());
                            int hour1 = instance.get(Calendar.HOUR_OF_DAY);
                            int minute1 = instance.get(Calendar.MINUTE);

                            // Times are compared as minutes since midnight. An alarm at 07:00
                            // (420) with the clock now at 08:30 (510) gives 420 < 510, so it is
                            // turned off. This changes only the Clock object in memory; no command
                            // is sent from here.
                            if(hour * 60 + minute < hour1 * 60 + minute1) {
                                clock.clock_open = false;
                            }
                        }
                    }
                }
                break;

            case 3:
                // Each '1' adds the day name at the same index, so "0100010" gives "Monday Friday
                // " with a trailing space.
                char[] weeks = clock.clock_week.toCharArray();
                for (int i = 0; i < weeks.length; i++) {
                    if (weeks[i] == '1') {
                        builder.append(weekNames[i]).append(" ");
                    }
                }
                break;

            case 2:
                builder.append(context.getString(R.string.everyday));
                break;
        }
        holder.weeksText.setText(builder.toString());
        // The switch is set after the once-alarm check above, so a clock closed there shows as off
        // in this same bind.
        holder.enabledSwitch.setChecked(clock.clock_open);
        // The click handler reads the position when the click happens, not at bind time.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(clock, holder, v));
    }

    private void dispatchItemClick(Clock clock, HoldView holder, View v) {
        if (listener != null) {
            listener.onItemClick(clock, holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return clocks.size();
    }

    @Override
    public HoldView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HoldView(LayoutInflater.from(context).inflate(R.layout.item_watch_clock, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The parent is selected along with every one of its children, so all of them can show the
        // checked state together.
        ViewParent p = buttonView.getParent();
        if (buttonView.getParent() != null) {
            ((ViewGroup) p).setSelected(isChecked);
            if (((ViewGroup) p).getChildCount() > 0) {
                for (int i = 0; i < ((ViewGroup) p).getChildCount(); i++) {
                    View view = ((ViewGroup) p).getChildAt(i);
                    view.setSelected(isChecked);
                }
            }
        }
    }

    /**
     * onItemClick is called for a tap on the row; onItemTouch is called when the finger lifts off
     * the switch.
     */
    public interface ClockActionListener {
        void onItemClick(Clock clock, int position);
        void onItemTouch(Clock clock, int position);
    }
}
