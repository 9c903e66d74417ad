/*
 * Binds a list of voice timer clocks to RecyclerView rows that show the time, a repeat description
 * and an on/off switch. The adapter never changes a clock itself. Switch touches and row taps go
 * to a ClockActionListener, whose owner updates the entry and calls notifyDataSetChanged on this
 * adapter. The list passed to the constructor is stored as is, so the owner's later changes to it
 * show on the next notify.
 */
package com.lanlerio.aqsh.alarm.alarmClock.tm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class TMClockAdapter extends RecyclerView.Adapter<TMClockAdapter.HoldView> implements CompoundButton.OnCheckedChangeListener {

    private List<VoiceTMClockInfo> clocks;
    /**
     * Shared by all instances and indexed like week_days, 0 for Sunday through 6 for Saturday;
     * each constructor call refills it from that context's strings.
     */
    private static String weekNames[] = new String[7];
    private Context context;
    private ClockActionListener listener;

    TMClockAdapter(Context context, List<VoiceTMClockInfo> clocks, ClockActionListener listener) {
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

    @Override
    public void onBindViewHolder(final HoldView holder, int position) {
        final VoiceTMClockInfo clock = clocks.get(position);
        holder.timeView.setText(clock.time);
        // Checked only when switch_flag is 2; every other value shows the switch as off.
        holder.switchView.setChecked(clock.switch_flag == 2);
        // Returning true consumes every touch, so the Switch never flips on its own; its look
        // changes only after the listener updates switch_flag and the row is rebound. The position
        // is read at release time rather than captured at bind time.
        holder.switchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onSwitchToggled(clock, holder.getAdapterPosition());
                    }
                }
                return true;
            }
        });

        StringBuilder weeksBuilder = new StringBuilder();

        // Type 1 shows once, 2 shows daily and 3 shows the chosen days; any other type leaves the
        // repeat text empty.
        switch (clock.type) {
            case 1:
                weeksBuilder.append(context.getString(R.string.once));
                break;
            case 2:
                weeksBuilder.append(context.getString(R.string.daily));
                break;
            case 3:
                // A character at index i set to '1' selects weekNames[i]; for example "1011010"
                // yields Sunday, Tuesday, Wednesday and Friday, each followed by a space.
                char[] weeks = clock.week_days.toCharArray();//1011010
                for (int i = 0; i < weeks.length; i++) {
                    if (weeks[i] == '1') {
                        weeksBuilder.append(weekNames[i]).append(" ");
                    }
                }
                break;
        }

        holder.weeksView.setText(weeksBuilder.toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(clock);
                }
            }
        });
    }

    @Override
    public HoldView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HoldView(LayoutInflater.from(context).inflate(R.layout.item_watch_clock, parent, false));
    }

    @Override
    public int getItemCount() {
        return clocks.size();
    }

    /**
     * Copies the checked state through setSelected to the switch's parent and to each child of
     * that parent, so selected-state drawables across the row follow it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getParent() != null) {
            ViewGroup clockPanel = (ViewGroup) buttonView.getParent();
            clockPanel.setSelected(isChecked);
            if (clockPanel.getChildCount() > 0) {
                for (int i = 0; i < clockPanel.getChildCount(); i++) {
                    clockPanel.getChildAt(i).setSelected(isChecked);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface ClockActionListener {
        void onSwitchToggled(VoiceTMClockInfo clockInfo, int position);

        void onItemClick(VoiceTMClockInfo clockInfo);
    }

    public class HoldView extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView weeksView;
        Switch switchView;

        HoldView(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.item_tm_tv_time);
            weeksView = (TextView) itemView.findViewById(R.id.item_tm_tv_weeks);
            switchView = (Switch) itemView.findViewById(R.id.item_tm_switch_compat);
        }
    }
}
