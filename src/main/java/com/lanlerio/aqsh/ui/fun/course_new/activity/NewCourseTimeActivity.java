/*
 * Lets the user edit a fixed list of daily time slots, each held as an "HH:mm-HH:mm" string, and
 * returns the edited list to the caller. The slot array from the launching intent is shared by
 * reference with CourseTimeAdapter. Tapping a row opens a range picker, and the picker writes its
 * result straight into the array and redraws that row. On confirm, each slot is checked on its own
 * and against the next set slot, and the array is sent back only if all checks pass; "00:00-00:00"
 * means unset throughout.
 */
package com.lanlerio.aqsh.ui.fun.course_new.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.TimeLotPickerDialog;
import com.lanlerio.aqsh.ui.fun.course_new.adapter.CourseTimeAdapter;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.Calendar;
import java.util.Locale;

@Router("device/newscheduleTime")
public class NewCourseTimeActivity extends BaseActivity {

    RecyclerView timeList;

    CourseTimeAdapter adapter;

    /**
     * Slot strings in display order; the same array object is read by the adapter, edited by the
     * picker callback and put in the result intent.
     */
    private String[] times;

    @Override
    public String getTitleString() {
        return getString(R.string.schedule_time_setting);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The caller must supply this array; the list is sized from it, and the picker reads fixed
        // character offsets, so each entry needs at least eleven characters in zero-padded form.
        times = getIntent().getStringArrayExtra("PARAM2");
        calendar.setTimeInMillis(System.currentTimeMillis());

        timeList = (RecyclerView) findViewById(R.id.rv_time);
        timeList.setNestedScrollingEnabled(false);
        timeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CourseTimeAdapter(this, times, new CourseTimeAdapter.OnTimeClickListener() {
            @Override
            public void onTimeClick(final int position) {
                // Seeds the picker from the current slot by fixed offsets: characters 0-2 are the
                // start hour, 3-5 the start minute, 6-8 the end hour and 9-11 the end minute; a
                // part that does not parse becomes 0.
                TimeLotPickerDialog dialog = new TimeLotPickerDialog(NewCourseTimeActivity.this, new TimeLotPickerDialog.TimeLotSetListener() {
                    @Override
                    public void onTimeLotSet(TimePicker view, int hourOfDay, int minute, int endHour, int endMinute) {
                        // Compares minutes since midnight, e.g. a start of 09:30 and an end of
                        // 09:00 give 570 > 540 and are refused; an equal start and end passes
                        // here.
                        if (hourOfDay * 60 + minute > endHour * 60 + endMinute) {
                            showShortToast(R.string.begin_time_later_than_end_time);
                        } else {
                            // Zero-padded with US digits so the offsets used to seed the picker
                            // stay valid, e.g. 8, 5, 9, 40 becomes "08:05-09:40".
                            times[position] = String.format(Locale.US, "%1$02d:%2$02d-%3$02d:%4$02d", hourOfDay, minute, endHour, endMinute);
                            adapter.notifyItemChanged(position);
                        }
                    }
                }, ParseUtils.parseIntOr(times[position].substring(0, 2), 0), ParseUtils.parseIntOr(times[position].substring(3, 5), 0),
                        ParseUtils.parseIntOr(times[position].substring(6, 8), 0), ParseUtils.parseIntOr(times[position].substring(9, 11), 0), true);

                dialog.show();
            }
        });
        timeList.setAdapter(adapter);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < times.length; i++) {
                    String slot = times[i];
                    if (!isSlotValid(slot)) {
                        showShortToast(R.string.time_slot_error);
                        return;
                    }
                    if (i < times.length - 1) {
                        String nextSlot = findNextSlot(times, i);
                        if (nextSlot == null) {
                            continue;
                        }
                        // Example: "08:00-08:45", unset, "08:40-09:20" compares slot 0 with slot
                        // 2, skipping the unset one; 08:45 ends after 08:40 starts, so confirming
                        // is refused.
                        if (!"00:00-00:00".equals(nextSlot) && !isSlotOrderValid(slot, nextSlot)) {
                            showShortToast(R.string.time_slot_error);
                            return;
                        }
                    }
                }

                Intent data = new Intent();
                data.putExtra("data", times);
                // -1 is Activity.RESULT_OK; the caller reads the edited array from the "data"
                // extra.
                setResult(-1, data);
                finish();
            }
        });
    }

    private Calendar calendar = Calendar.getInstance();

    // Returns the next slot after index i that is set, skipping unset ("00:00-00:00") ones
    private String findNextSlot(String[] slots, int i) {
        // Returns null when i is the last index or every later slot is unset, which makes the
        // confirm loop skip the order check for that slot.
        if (slots != null && slots.length > i + 1) {
            if ("00:00-00:00".equals(slots[i + 1])) {
                return findNextSlot(slots, i + 1);
            } else {
                return slots[i + 1];
            }
        }
        return null;
    }

    // A slot is valid when it is unset or its start lies before its end
    private boolean isSlotValid(String slot) {
        try {
            // The offsets assume the "HH:mm-HH:mm" layout; a shorter string throws, and the catch
            // accepts the slot.
            String start = slot.substring(0, 5);
            String end = slot.substring(6, 11);
            if ("00:00".equals(start) && "00:00".equals(end))
                return true;

            return DateUtils2.diffDateMillis(DateUtils2.parseDateOrNow("HH:mm", start),
                    DateUtils2.parseDateOrNow("HH:mm", end)) < 0;
        } catch (Exception e) {
            return true;
        }
    }

    // The previous slot must end no later than the next slot starts
    private boolean isSlotOrderValid(String prevSlot, String nextSlot) {
        try {
            if ("00:00-00:00".equals(prevSlot) || "00:00-00:00".equals(nextSlot))
                return true;

            String prevEnd = prevSlot.substring(6, 11);
            String nextStart = nextSlot.substring(0, 5);

            return DateUtils2.diffDateMillis(DateUtils2.parseDateOrNow("HH:mm", prevEnd),
                    DateUtils2.parseDateOrNow("HH:mm", nextStart)) <= 0;
        } catch (Exception e) {
            // Unlike isSlotValid, a failure here rejects the pair and blocks confirming.
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_course_time_new;
    }

}
