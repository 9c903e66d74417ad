/*
 * Edits up to three time slots for the current device. Each slot is an "HH:mm-HH:mm" string with
 * an on/off flag. The slots arrive from the app control page as the "PARAM" extra, are padded to
 * three blank entries when none are given, and are shown in a list backed by timeList itself.
 * Tapping a row opens a start/end picker and writes the result into that entry. The OK button
 * hands the whole list to the presenter, which calls returnResult on success to send the list back
 * and close the page.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.TimeLotPickerDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppControlResponse;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.library.aidl.callback.Callback;

@Router("app_control_setting")
public class AppControlSettingActivity extends BaseActivity<AppControlSettingAction> implements AppControlSettingView, View.OnClickListener {

    RecyclerView recyclerView;
    BaseQuickAdapter adapter; // 应用管控时间设置列表

    /**
     * Replaced in initViews before the adapter is built, so the adapter and this field share one
     * list and edited entries show after notifyItemChanged.
     */
    private List<AppControlResponse.TimeEntity> timeList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_control_setting;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.app_control_setting);
    }

    /**
     * The picker is preset from the entry's current range, or from 00:00 to 00:00 when the entry
     * has no time yet. The picked range is passed to callback as a zero-padded string.
     */
    private void showTimePicker(@Nullable final AppControlResponse.TimeEntity entity, final Callback<String> callback, final int position) {
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;
        // A stored range is split at the hyphen, and each half is parsed as HH:mm and read back as
        // hour and minute through a Calendar.
        if (!TextUtils.isEmpty(entity.time)) {
            String[] segments = entity.time.split("-");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils2.parseDateOrNow("HH:mm", segments[0]));
            startHour = calendar.get(Calendar.HOUR_OF_DAY);
            startMinute = calendar.get(Calendar.MINUTE);

            calendar.setTime(DateUtils2.parseDateOrNow("HH:mm", segments[1]));
            endHour = calendar.get(Calendar.HOUR_OF_DAY);
            endMinute = calendar.get(Calendar.MINUTE);
        }

        new TimeLotPickerDialog(this, new TimeLotPickerDialog.TimeLotSetListener() {
            @Override
            public void onTimeLotSet(TimePicker view, int startHour, int startMinute, int endHour, int endMinute) {
                if (callback != null) {
                    // Zero padding keeps the HH:mm-HH:mm form that parsing and formatTimeRange
                    // rely on. For example, 9, 5, 17, 30 gives 09:05-17:30.
                    String result = String.format(Locale.US, "%1$02d:%2$02d-%3$02d:%4$02d", startHour, startMinute, endHour, endMinute);
                    callback.call(result);
                }

            }
        }, startHour, startMinute, endHour, endMinute, true).setStartLabel(getString(R.string.config_hour)).setEndLabel(getString(R.string.config_min)).show();
    }

    /**
     * Builds the display text for a range and also serves as its check. Both halves are
     * zero-padded HH:mm, so comparing them as strings orders them by time. For 22:00-06:00 the
     * start is after the end, so the next day label goes before 06:00. 08:00-08:00 returns null to
     * mark an empty range, while 08:00-12:00 and strings without a hyphen come back unchanged.
     */
    String formatTimeRange(String timeRange) {
        String result = timeRange;
        if (timeRange.contains("-")) {
            String[] segments = timeRange.split("-");
            if (segments[0].compareTo(segments[1]) > 0) { // 如果结束时间小于开始时间，追加次日说明
                result = segments[0] + "-" + getString(R.string.app_control_next_day) + segments[1];
            } else if (segments[0].equals(segments[1])) {
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void initViews() {
        super.initViews();

        recyclerView = findViewById(R.id.rv_app);
        recyclerView.addItemDecoration(new VerticalDecoration(ScreenUtils.dp2px(this, 12f)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The extra may be missing, giving null. In that case, or with an empty list, the page
        // starts with three blank entries so each slot has a row to tap.
        timeList = getIntent().getParcelableArrayListExtra("PARAM");
        if (timeList == null || timeList.size() == 0) {
            if (timeList == null) {
                timeList = new ArrayList<>();
            }
            timeList.add(new AppControlResponse.TimeEntity());
            timeList.add(new AppControlResponse.TimeEntity());
            timeList.add(new AppControlResponse.TimeEntity());
        }
        // A row without a time shows only the placeholder and arrow. A row with a time shows the
        // slot label with entry.index, the formatted range and the switch, and the label is black
        // when open is 1 and grey otherwise.
        adapter = new BaseQuickAdapter<AppControlResponse.TimeEntity, BaseViewHolder>(R.layout.item_app_control_setting, timeList) {
            @Override
            protected void convert(final BaseViewHolder helper, final AppControlResponse.TimeEntity entry) {
                if (TextUtils.isEmpty(entry.time)) {
                    helper.z(R.id.tv_empty_name, true)
                            .z(R.id.arrow, true)
                            .z(R.id.tv_app_name, false)
                            .z(R.id.tv_app_time, false)
                            .z(R.id.switch_compat, false);
                } else {
                    String time = formatTimeRange(entry.time);
                    // An equal start and end gives null, so the raw string is shown instead.
                    time = time == null ? entry.time : time;
                    helper.z(R.id.tv_empty_name, false)
                            .z(R.id.arrow, false)
                            .z(R.id.tv_app_name, true)
                            .z(R.id.tv_app_time, true)
                            .z(R.id.switch_compat, true)
                            .setText(R.id.tv_app_name, getString(R.string.app_control_time_section) + entry.index)
                            .setText(R.id.tv_app_time, time)
                            .o(R.id.switch_compat, entry.open == 1)
                            .y(R.id.tv_app_name, entry.open == 1 ? getResources().getColor(R.color.textBlack) : getResources().getColor(R.color.blink_grey1));
                    // Only real touches change entry.open, and the change stays local until OK is
                    // pressed.
                    helper.setOnCheckedChangeListener(R.id.switch_compat, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (buttonView.isPressed()) {
                                helper.y(R.id.tv_app_name, isChecked ? getResources().getColor(R.color.textBlack) : getResources().getColor(R.color.blink_grey1));
                                entry.open = isChecked ? 1 : 0;
                            }
                        }
                    });
                }
            }
        };
        // Tapping a row edits the slot at that position in place.
        adapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(final BaseQuickAdapter adapter, View view, final int position) {
                showTimePicker(timeList.get(position), new Callback<String>() {
                    @Override
                    public void call(String s) {
                        String result = formatTimeRange(s);
                        // An equal start and end is rejected with a toast, and the entry is left
                        // untouched.
                        if (result == null) {
                            showShortToast(R.string.app_control_can_not_same_time);
                        } else {
                            timeList.get(position).time = s;
                            // index follows the row position, from 1 to 3, and the presenter uses
                            // it to pick the server field. A newly picked range is switched on.
                            timeList.get(position).index = position + 1;
                            timeList.get(position).open = 1;
                            adapter.notifyItemChanged(position);
                        }
                    }
                }, position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Every entry is sent, blank ones included, and the presenter skips those without
                // a time.
                mAction.saveTimeSettings(timeList);
                break;
        }
    }

    @Override
    public void returnResult() {
        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra("PARAM", (ArrayList) timeList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public AppControlSettingAction getAction() {
        return new AppControlSettingPresenter(this);
    }
}
