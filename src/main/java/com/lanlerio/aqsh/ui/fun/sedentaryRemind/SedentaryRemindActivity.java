/*
 * Screen for editing a sedentary reminder: on or off, the interval in minutes, a daily window, an
 * optional noon do-not-disturb window and the days it repeats. The edited values live in two
 * fixed-size lists, intervalTimes (interval, start, end) and dndTimes (start, end). These lists
 * back two RecyclerView adapters and are overwritten by onRemindLoaded when the presenter's fetch
 * returns. Time pickers check each edit against the other entries, and the OK button re-checks
 * every rule before it passes the values to RemindPresenter.saveRemindSet. Repeat days are shown
 * as text and turned back into a seven-character mask by encodeRepeat; that mask goes to
 * WeekPickerActivity and comes back through onActivityResult.
 */
package com.lanlerio.aqsh.ui.fun.sedentaryRemind;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.util.ParserUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.TimePickerDialog2;
import com.lanlerio.aqsh.ui.common.widget.OptionPickerDialog;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.RemindResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.qiujuer.genius.ui.ui.SwitchCompact;

@Router({"SedentaryRemind"})
public class SedentaryRemindActivity
        extends BaseActivity<RemindPresenter>
        implements RemindView, View.OnClickListener {

    // Holds the interval minutes as text, then the start and end times as zero-padded HH:mm. The
    // adapter, the pickers and onClick all rely on positions 0 to 2.
    List<String> intervalTimes;
    // Noon do-not-disturb start and end in HH:mm, at positions 0 and 1.
    List<String> dndTimes;
    // Localized day names, Sunday first, so index i matches character i of a repeat mask.
    List<String> weekNames;

    RecyclerView timeList;
    RecyclerView dndList;

    SwitchCompact remindSwitch;
    SwitchCompact dndSwitch;

    // Shows the repeat days as words. encodeRepeat reads this text back, so it is the only place
    // the chosen days are kept.
    TextView repeatText;


    @Override
    public int getLayoutId() {
        return R.layout.act_sedentary_remind;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.sedentary_remind);
    }

    @Override
    public RemindPresenter getAction() {
        // The presenter starts loading the saved settings as soon as it is built here.
        return new RemindPresenter(this);
    }

    // The repeat pattern is a 7-character mask, Sunday first, '1' marking an active day.
    String describeRepeat(String str) {
        // The four preset masks each get a single label instead of a list of day names, and
        // encodeRepeat maps the same labels back.
        if (str.equals("0111110"))
            return getString(R.string.sedentary_remind_weekday);
        if (str.equals("1000001"))
            return getString(R.string.sedentary_remind_weekend);
        if (str.equals("1111111"))
            return getString(R.string.sedentary_remind_everyday);
        if (str.equals("0000000"))
            return getString(R.string.sedentary_remind_never);

        // Any other mask lists each active day followed by a space, e.g. "0100100" gives "Monday
        // Thursday " in the localized names. The loop reads one character per day name, so the
        // mask needs at least seven characters.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < weekNames.size(); i++) {
            if (str.charAt(i) == '1') {
                builder.append(weekNames.get(i)).append(' ');
            }
        }

        return builder.toString();
    }

    @Override
    protected void initViews() {
        super.initViews();

        weekNames = Arrays.asList(
                getString(R.string.sunday),
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday)
        );

        timeList = findViewById(R.id.rv_remind_time);
        timeList.setLayoutManager(new LinearLayoutManager(this));
        // Defaults shown until the server reply arrives: 30 minutes, 09:00 to 18:00. Arrays.asList
        // gives a fixed-size list, so entries are replaced with set and never added.
        intervalTimes = Arrays.asList("30", "09:00", "18:00");
        timeList.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sedentary_remind_time, intervalTimes) {
            @Override
            protected void convert(final BaseViewHolder holder, final String str) {
                // Each row's role comes from its adapter position: 0 is the interval, 1 the window
                // start and 2 the window end.
                if (holder.getAdapterPosition() == 0) {
                    holder.setText(R.id.tv_title, R.string.sedentary_remind_interval);
                    holder.setText(R.id.tv_tips, R.string.sedentary_remind_interval_tips);
                    holder.setText(R.id.tv_value, str + getString(R.string.minute));
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offers 30, 60, 90 or 120 minutes along with the current value. The
                            // choice replaces entry 0, and only that row is redrawn.
                            new OptionPickerDialog(getContext(), new OptionPickerDialog.OptionSelectListener() {
                                @Override
                                public void onOptionSelected(TimePicker view, String str) {
                                    intervalTimes.set(0, str);
                                    notifyItemChanged(0);
                                }
                            }, Arrays.asList("30", "60", "90", "120"), str).show();
                        }
                    });
                } else if (holder.getAdapterPosition() == 1) {
                    holder.setText(R.id.tv_title, R.string.sedentary_remind_start_time);
                    holder.setText(R.id.tv_tips, R.string.sedentary_remind_start_time_tips);
                    holder.setText(R.id.tv_value, str);

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TimePickerDialog2(getContext(), new TimePickerDialog2.TimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    // Zero-padding to HH:mm in a fixed locale makes string order
                                    // match clock order, so "09:30".compareTo("18:00") is negative
                                    // just as 9:30 comes before 18:00.
                                    String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                                    // The start must stay strictly before the current end.
                                    // Choosing 18:00 when the end is 18:00 is refused with a toast
                                    // and nothing changes.
                                    if (time.compareTo(intervalTimes.get(2)) >= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_1);
                                    } else {
                                        intervalTimes.set(1, time);
                                        notifyItemChanged(1);
                                    }
                                }
                            }, ParserUtils.parseInt(str.split(":")[0]), ParserUtils.parseInt(str.split(":")[1]), true).show();
                        }
                    });
                } else if (holder.getAdapterPosition() == 2) {
                    holder.setText(R.id.tv_title, R.string.sedentary_remind_end_time);
                    holder.setText(R.id.tv_tips, R.string.sedentary_remind_end_time_tips);
                    holder.setText(R.id.tv_value, str);

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TimePickerDialog2(getContext(), new TimePickerDialog2.TimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                                    // The end must be strictly after the current start, mirroring
                                    // the start check.
                                    if (time.compareTo(intervalTimes.get(1)) <= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_2);
                                    } else {
                                        intervalTimes.set(2, time);
                                        notifyItemChanged(2);
                                    }
                                }
                            }, ParserUtils.parseInt(str.split(":")[0]), ParserUtils.parseInt(str.split(":")[1]), true).show();
                        }
                    });
                }
            }
        });


        dndList = findViewById(R.id.rv_dnd_time);
        dndList.setLayoutManager(new LinearLayoutManager(this));
        // Default noon pause is 12:30 to 14:00, also held in a fixed-size list.
        dndTimes = Arrays.asList("12:30", "14:00");
        dndList.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sedentary_remind_time, dndTimes) {
            @Override
            protected void convert(BaseViewHolder holder, final String str) {
                if (holder.getAdapterPosition() == 0) {
                    holder.setText(R.id.tv_title, R.string.sedentary_remind_start_time);
                    holder.setText(R.id.tv_tips, R.string.sedentary_remind_dnd_start_time_tips);
                    holder.setText(R.id.tv_value, str);

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TimePickerDialog2(getContext(), new TimePickerDialog2.TimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                                    // A do-not-disturb start must come before the do-not-disturb
                                    // end and lie strictly inside the reminder window. With a
                                    // 09:00 to 18:00 window, 09:00 and 18:00 are both refused.
                                    if (time.compareTo(dndTimes.get(1)) >= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_3);
                                    } else if (time.compareTo(intervalTimes.get(1)) <= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_5);
                                    } else if (time.compareTo(intervalTimes.get(2)) >= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_5);
                                    } else {
                                        dndTimes.set(0, time);
                                        notifyItemChanged(0);
                                    }
                                }
                            }, ParserUtils.parseInt(str.split(":")[0]), ParserUtils.parseInt(str.split(":")[1]), true).show();
                        }
                    });
                } else if (holder.getAdapterPosition() == 1) {
                    holder.setText(R.id.tv_title, R.string.sedentary_remind_end_time);
                    holder.setText(R.id.tv_tips, R.string.sedentary_remind_dnd_end_time_tips);
                    holder.setText(R.id.tv_value, str);

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TimePickerDialog2(getContext(), new TimePickerDialog2.TimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                                    // The do-not-disturb end must follow its start and also fall
                                    // strictly inside the reminder window.
                                    if (time.compareTo(dndTimes.get(0)) <= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_4);
                                    } else if (time.compareTo(intervalTimes.get(1)) <= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_5);
                                    } else if (time.compareTo(intervalTimes.get(2)) >= 0) {
                                        showShortToast(R.string.sedentary_remind_time_tips_5);
                                    } else {
                                        dndTimes.set(1, time);
                                        notifyItemChanged(1);
                                    }
                                }
                            }, ParserUtils.parseInt(str.split(":")[0]), ParserUtils.parseInt(str.split(":")[1]), true).show();
                        }
                    });
                }
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.sedentary_remind_repeat);
        // The repeat row outside the lists reuses the title, tips and value ids of the list rows.
        // Its tips line is hidden and its value view becomes repeatText.
        findViewById(R.id.tv_tips).setVisibility(View.GONE);
        repeatText = findViewById(R.id.tv_value);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        remindSwitch = findViewById(R.id.switch_jz);
        // Turning reminders off hides the three settings cards. The values stay in the lists and
        // are still sent on save, with isOpen 0.
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.card1).setVisibility(View.VISIBLE);
                    findViewById(R.id.card2).setVisibility(View.VISIBLE);
                    findViewById(R.id.card3).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.card1).setVisibility(View.GONE);
                    findViewById(R.id.card2).setVisibility(View.GONE);
                    findViewById(R.id.card3).setVisibility(View.GONE);
                }
            }
        });

        dndSwitch = findViewById(R.id.switch_dnd);
        // Only the do-not-disturb list is hidden. Its times are kept, and the OK checks on them
        // apply only while this switch is on.
        dndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dndList.setVisibility(View.VISIBLE);
                } else {
                    dndList.setVisibility(View.GONE);
                }
            }
        });

        repeatText = findViewById(R.id.tv_value);
        findViewById(R.id.layout_weeks).setOnClickListener(this);
        // Starts as every day, which encodes to "1111111" if no saved setting arrives.
        repeatText.setText(R.string.sedentary_remind_everyday);
    }

    @Override
    public void onRemindLoaded(RemindResponse.DataBean dataBean) {
        // setChecked runs the listeners above when the state changes, so card and list visibility
        // follow the loaded flags.
        remindSwitch.setChecked(dataBean.getIsOpen() == 1);
        // The lists are updated in place with set, because their size is fixed and the adapters
        // hold these same list objects.
        intervalTimes.set(0, dataBean.getIntervals() + "");
        intervalTimes.set(1, dataBean.getStartTime());
        intervalTimes.set(2, dataBean.getEndTime());
        dndSwitch.setChecked(dataBean.getIsNoonDnd() == 1);
        dndTimes.set(0, dataBean.getDndStartTime());
        dndTimes.set(1, dataBean.getDndEndTime());
        repeatText.setText(describeRepeat(dataBean.getRepStr()));

        // A full refresh redraws every row from the updated lists.
        timeList.getAdapter().notifyDataSetChanged();
        dndList.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code used below when the week picker is opened, and its result
        // carries the new mask under "data".
        if (requestCode == 101 && resultCode == RESULT_OK) {
            repeatText.setText(describeRepeat(data.getStringExtra("data")));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Re-checks the ordering rules the pickers enforce, because loaded values never pass
            // through those pickers. The window start must come before its end. When
            // do-not-disturb is on, its start must come before its end and both must lie strictly
            // inside the window. The first broken rule shows its toast and nothing is sent.
            if (intervalTimes.get(1).compareTo(intervalTimes.get(2)) >= 0) {
                showShortToast(R.string.sedentary_remind_time_tips_1);
            } else if (dndSwitch.isChecked() && dndTimes.get(0).compareTo(intervalTimes.get(1)) <= 0) {
                showShortToast(R.string.sedentary_remind_time_tips_5);
            } else if (dndSwitch.isChecked() && dndTimes.get(0).compareTo(intervalTimes.get(2)) >= 0) {
                showShortToast(R.string.sedentary_remind_time_tips_5);
            } else if (dndSwitch.isChecked() && dndTimes.get(0).compareTo(dndTimes.get(1)) >= 0) {
                showShortToast(R.string.sedentary_remind_time_tips_3);
            } else if (dndSwitch.isChecked() && dndTimes.get(1).compareTo(intervalTimes.get(2)) >= 0) {
                showShortToast(R.string.sedentary_remind_time_tips_5);
            } else {
                // Just before sending, the interval text is parsed back to an integer and the
                // repeat label is turned into a mask.
                mAction.saveRemindSet(
                        remindSwitch.isChecked() ? 1 : 0,
                        ParserUtils.parseInt(intervalTimes.get(0)),
                        intervalTimes.get(1),
                        intervalTimes.get(2),
                        dndSwitch.isChecked() ? 1 : 0,
                        dndTimes.get(0),
                        dndTimes.get(1),
                        encodeRepeat(repeatText.getText().toString())
                );
            }
        } else if (v.getId() == R.id.layout_weeks) {
            // Sends the current mask as PARAM, which WeekPickerActivity edits and returns for
            // request code 101.
            openForResult(AppUriBuilder.create().setPath("WeekPicker").addParam("PARAM", encodeRepeat(repeatText.getText().toString())).build(), 101);
        }
    }

    // Turns repeat text back into a mask. Preset labels map to fixed masks; otherwise each day
    // name found in the text sets its bit, e.g. "Monday Thursday " gives "0100100".
    String encodeRepeat(String str) {
        if (str.equals(getString(R.string.sedentary_remind_everyday)))
            return "1111111";
        if (str.equals(getString(R.string.sedentary_remind_weekday)))
            return "0111110";
        if (str.equals(getString(R.string.sedentary_remind_weekend)))
            return "1000001";
        if (str.equals(getString(R.string.sedentary_remind_never)))
            return "0000000";

        StringBuilder builder = new StringBuilder();
        // The order follows weekNames, so bit 0 is Sunday, as in describeRepeat.
        for (String week : weekNames) {
            if (str.contains(week)) builder.append('1');
            else builder.append('0');
        }

        return builder.toString();
    }
}
