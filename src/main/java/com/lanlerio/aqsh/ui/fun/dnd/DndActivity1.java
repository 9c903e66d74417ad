/*
 * Shows and edits the current device's do-not-disturb time slots in one of two formats, picked per
 * call by isNewDndMode (device DC == 2). The legacy format has three slots stored as "HH:mm-HH:mm"
 * with boolean open flags. The new format has four slots stored as "HH:mm-HH:mm-weeks", with open
 * coded as 2 (on) or 1 (off). showSetting rebuilds the shared items list through loadSettings or
 * loadNewSettings, and the adapter renders that list. Tapping a row edits it through
 * TimeLotPickerDialog (legacy) or through the dnd_choose_date route, whose result comes back in
 * onActivityResult for the row held in pendingIndex. The save methods copy items into a clone of
 * setting and pass the old and new settings to the presenter.
 */
package com.lanlerio.aqsh.ui.fun.dnd;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapterImpl;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.TimeLotPickerDialog;
import com.lanlerio.aqsh.ui.model.BaseMultiEntity;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.TextView;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.library.aidl.callback.Callback;

@Router("device/dnd")
public class DndActivity1 extends BaseActivity<DndPresenter> implements DndView {

    private TextView okButton;


    /**
     * 当前设置数据
     */
    private final List<BaseMultiEntity<TimeSlot>> items = new ArrayList<>();

    /**
     * 适配器
     */
    private BaseMultiItemQuickAdapter<BaseMultiEntity<TimeSlot>, BaseViewHolder> adapter;

    /**
     * Dnd数据模型
     */
    private Setting setting;

    @Override
    protected void initViews() {
        super.initViews();
        // The title depends on the device model's old-UI rule, which is separate from the DC-based
        // new-DND switch used elsewhere.
        if (!DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)) {
            setTitleBarTitle(R.string.dnd2);
        } else {
            setTitleBarTitle(R.string.dnd);
        }

        // Index 0 is Sunday, so character i of a weeks flag string lines up with weekNames[i] when
        // the week text is built below.
        weekNames[0] = getString(R.string.sunday);
        weekNames[1] = getString(R.string.monday);
        weekNames[2] = getString(R.string.tuesday);
        weekNames[3] = getString(R.string.wednesday);
        weekNames[4] = getString(R.string.thursday);
        weekNames[5] = getString(R.string.friday);
        weekNames[6] = getString(R.string.saturday);

        // A default setting for the device's did is in place before the presenter replies, so both
        // save paths always have something to clone.
        this.setting = Setting.initDefaultSetting(getApp().getCurrentDevice().did);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewDndMode()) {
                    saveNewSettings();
                } else {
                    saveSettings();
                }

            }
        });
        // In new mode the button starts hidden; it appears only when setSaveEnabled(false) is
        // called, for example after a switch is toggled.
        if (isNewDndMode()) {
            okButton.setText(R.string.save);
            okButton.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the items list itself, so every change to items must be
        // followed by notifyDataSetChanged.
        adapter = new BaseMultiItemQuickAdapterImpl<BaseMultiEntity<TimeSlot>, BaseViewHolder>(items) {
            @Override
            public void b0() {
                Z(1, R.layout.device_item_dnd);
                Z(2, R.layout.device_item_dnd_add);
            }

            @Override
            protected void m(BaseViewHolder holder, final BaseMultiEntity<TimeSlot> entity) {
                // Type 1 rows hold a real slot and type 2 rows are blank placeholders. A type 1
                // row with start "22:00" and end "23:30" shows "22:00 - 23:30".
                if (entity.getItemType() == 1) {
                    holder.x(R.id.data, String.format(Locale.getDefault(), "%1$s - %2$s", entity.t.start, entity.t.end))
                            .s(R.id.switch_compat, null)
                            .o(R.id.switch_compat, entity.t.open)
                            .v(R.id.data, entity.t.open)
                            .s(R.id.switch_compat, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The switch changes the TimeSlot in place; nothing reaches
                                    // the device until one of the save methods runs.
                                    entity.t.open = isChecked;
                                    holder.o(R.id.switch_compat, entity.t.open);
                                    // Passing false makes the Save button visible, so the toggled
                                    // state can be saved in new mode.
                                    if (isNewDndMode()) {
                                        setSaveEnabled(false);
                                    }
                                }
                            });
                    if (isNewDndMode()) {
                        holder.z(R.id.tv_week,true);
                        String displayWeeks;
                        if (!TextUtils.isEmpty(entity.t.weeks)) {
                            if ("0111110".equals(entity.t.weeks)) {  // Weekday
                                displayWeeks = getString(R.string.clock_weekday);
                            } else {
                                // Each '1' at position i appends weekNames[i] and a space. For
                                // example, "1000001" gives the Sunday name, a space, the Saturday
                                // name and a trailing space.
                                char[] weeks = entity.t.weeks.toCharArray();
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < weeks.length; i++) {
                                    if (weeks[i] == '1') {
                                        builder.append(weekNames[i]);
                                        builder.append(" ");
                                    }
                                }
                                displayWeeks = builder.toString();
                            }

                        } else {
                            // A null or empty weeks value shows an empty label.
                            displayWeeks = "";
                        }
                        holder.x(R.id.tv_week, displayWeeks);
                    }
                }
            }
        };
        adapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, final int position) {
                // Ignores positions outside the list, such as a click on a row that is no longer
                // there.
                if (position >= 0 && position < items.size()) {
                    final BaseMultiEntity<TimeSlot> entity = items.get(position);
                    // A filled row is edited in place and keeps the same entity. Only the legacy
                    // dialog calls this callback; in new mode the result arrives through
                    // onActivityResult.
                    if (entity.t != null && entity.getItemType() == 1) {
                        showTimePicker(entity.t, new Callback<TimeSlot>() {
                            @Override
                            public void call(TimeSlot valueChanged) {
                                entity.t.start = valueChanged.start;
                                entity.t.end = valueChanged.end;
                                entity.t.open = valueChanged.open;
                                DndActivity1.this.adapter.notifyDataSetChanged();
                            }
                        },position);
                    } else {
                        // A placeholder past the mode's slot limit (index 3 in new mode, 2 in
                        // legacy) shows an overflow toast. Otherwise the callback replaces the
                        // TimeSlot and sets type 1, so the row renders as a filled slot.
                        if ((position > (isNewDndMode() ? 3: 2))) {
                            showShortToast(com.lanlerio.dawoodwatches.R.string.count_overflow);
                        } else {
                            showTimePicker(entity.t, new Callback<TimeSlot>() {
                                @Override
                                public void call(TimeSlot valueChanged) {
                                    entity.t = valueChanged;
                                    entity.type = 1;
                                    DndActivity1.this.adapter.notifyDataSetChanged();
                                }
                            }, position);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The post runs after initViews returns. If no setting has arrived by then,
        // showSetting(null) fills the list with placeholders, so it is never shown empty.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (items.isEmpty()) {
                    showSetting(null);
                }
            }
        });

        if (isNewDndMode()) {
            findViewById(R.id.tv_dnd_tip2).setVisibility(View.GONE);
            findViewById(R.id.tv_dnd_tip3).setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_act_dnd1;
    }

    @Override
    public DndPresenter getAction() {
        return new DndPresenter(this);
    }

    /**
     * 待修改项的位置
     */
    private int pendingIndex;

    /**
     * 显示时间项对话框
     *
     * @param value    初始值
     * @param callback 回调
     */
    private void showTimePicker(@Nullable final TimeSlot value, final Callback<TimeSlot> callback, int index) {
        // When the slot is blank or has no start or end, the picker opens at 00:00 to 00:00.
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;

        if (value != null) {
            // Reads hour and minute from each "HH:mm" string through a Calendar; for example,
            // "07:30" gives 7 and 30.
            if (!TextUtils.isEmpty(value.start) && !TextUtils.isEmpty(value.end)) {
                Calendar calendar = Calendar.getInstance();
                Date startDate = DateUtils2.parseDateOrNow("HH:mm", value.start);
                calendar.setTime(startDate);
                startHour = calendar.get(Calendar.HOUR_OF_DAY);
                startMinute = calendar.get(Calendar.MINUTE);

                Date endDate = DateUtils2.parseDateOrNow("HH:mm", value.end);
                calendar.setTime(endDate);
                endHour = calendar.get(Calendar.HOUR_OF_DAY);
                endMinute = calendar.get(Calendar.MINUTE);
            }
        }

        // New mode opens the chooser with extras param through param4 (the start and end fields)
        // and param5 (the weeks string), using request code 100. The callback is not used on this
        // path.
        if (isNewDndMode()) {
            Intent intent = Routers.resolve(getContext(), "SecurityGuard://dnd_choose_date");
            intent.putExtra("param", startHour);
            intent.putExtra("param2", startMinute);
            intent.putExtra("param3", endHour);
            intent.putExtra("param4", endMinute);
            intent.putExtra("param5", value.weeks);

            startActivityForResult(intent, 100);
            // The result is delivered later, on the main thread, so recording the index after
            // launching still comes before onActivityResult reads it.
            pendingIndex = index;
        } else {
            TimeLotPickerDialog dialog = new TimeLotPickerDialog(this, new TimeLotPickerDialog.TimeLotSetListener() {
                @Override
                public void onTimeLotSet(TimePicker view, int startHour, int startMinute, int endHour, int endMinute) {
                    // Compares both times as minutes since midnight. For 22:00 to 07:00, 1320 >
                    // 420, so the message is shown and the callback is skipped; equal times are
                    // allowed.
                    if (startHour * 60 + startMinute > endHour * 60 + endMinute) {
                        showShortMessage(R.string.begin_time_later_than_end_time);
                        return;
                    }
                    if (callback != null) {
                        // "%02d" under Locale.US keeps times at a fixed width such as "07:05",
                        // which loadSettings relies on when it uses substring. A new or empty slot
                        // starts open; an existing slot keeps its open flag.
                        TimeSlot timeSlot = new TimeSlot(String.format(Locale.US, "%1$02d:%2$02d", startHour, startMinute), String.format(Locale.US, "%1$02d:%2$02d", endHour, endMinute), value == null || TextUtils.isEmpty(value.start) || value.open);
                        callback.call(timeSlot);
                    }
                }
            }, startHour, startMinute, endHour, endMinute, true);
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is only used by showTimePicker. A null data intent, as when the chooser closes
        // without a result, leaves the list unchanged.
        if (requestCode == 100) {
            if (data == null) {
                return;
            }

            // These keys must match the extras that the chooser puts in its result intent.
            int startHour = data.getIntExtra("hour", 0);
            int startMinute = data.getIntExtra("min", 0);
            int endHour = data.getIntExtra("hour2", 0);
            int endMinute = data.getIntExtra("min2", 0);
            String weeks = data.getStringExtra("weeks");

            // The slot at pendingIndex is replaced with one that is always open and carries the
            // chosen weeks, and the row becomes type 1.
            BaseMultiEntity<TimeSlot> entity = items.get(pendingIndex);
            entity.t = new TimeSlot(String.format(Locale.US, "%1$02d:%2$02d", startHour, startMinute), String.format(Locale.US, "%1$02d:%2$02d", endHour, endMinute), true, weeks);
            entity.type = 1;
            adapter.notifyDataSetChanged();

            // New mode saves right after each pick; legacy mode waits for the OK button.
            saveNewSettings();
        }
    }

    /**
     * Dnd设置
     *
     * @param setting 配置
     */
    @Override
    public void showSetting(Setting setting) {
        // A null setting keeps the previous this.setting, but the loaders still get null and
        // rebuild the list as placeholders only.
        if (setting != null) {
            this.setting = setting;
        }
        if (isNewDndMode()) {
            loadNewSettings(setting);
        } else {
            loadSettings(setting);
        }
        adapter.notifyDataSetChanged();
    }

    private final String[] weekNames = new String[7];

    /**
     * 适配新Dnd模式
     */
    private boolean isNewDndMode() {
        // Re-read from the current device on every call, so the mode always follows the device
        // that is active at that moment.
        return getApp().getCurrentDevice().DC == 2;
    }

    /**
     * 保存设置
     */
    private void saveSettings() {
        Setting newSetting;
        try {
            // Cloning leaves this.setting unchanged, so the presenter receives both the old and
            // the new state. If cloning throws, a default for the same did is used; if the result
            // is null, an empty Setting is used.
            newSetting = this.setting.clone();
        } catch (Exception e) {
            e.printStackTrace();
            newSetting = Setting.initDefaultSetting(this.setting.did);
        }

        if (newSetting == null) {
            newSetting = new Setting();
        }

        // Row i maps to dnd(i+1). A row with start 22:00, end 23:30 and open on writes dnd1 =
        // "22:00-23:30" and dnd1open = true. Placeholders have null times, so they write
        // DEFAULT_TIME_SLOT and closed.
        if (items.size() > 0 && items.get(0).t != null && !TextUtils.isEmpty(items.get(0).t.start) && !TextUtils.isEmpty(items.get(0).t.end)) {
            newSetting.dnd1 = items.get(0).t.start + "-" + items.get(0).t.end;
            newSetting.dnd1open = items.get(0).t.open;
        } else {
            newSetting.dnd1 = Setting.DEFAULT_TIME_SLOT;
            newSetting.dnd1open = false;
        }
        if (items.size() > 1 && items.get(1).t != null && !TextUtils.isEmpty(items.get(1).t.start) && !TextUtils.isEmpty(items.get(1).t.end)) {
            newSetting.dnd2 = items.get(1).t.start + "-" + items.get(1).t.end;
            newSetting.dnd2open = items.get(1).t.open;
        } else {
            newSetting.dnd2 = Setting.DEFAULT_TIME_SLOT;
            newSetting.dnd2open = false;
        }
        if (items.size() > 2 && items.get(2).t != null && !TextUtils.isEmpty(items.get(2).t.start) && !TextUtils.isEmpty(items.get(2).t.end)) {
            newSetting.dnd3 = items.get(2).t.start + "-" + items.get(2).t.end;
            newSetting.dnd3open = items.get(2).t.open;
        } else {
            newSetting.dnd3 = Setting.DEFAULT_TIME_SLOT;
            newSetting.dnd3open = false;
        }

        mAction.saveClassMode(this.setting, newSetting);
    }

    /**
     * 保存设置
     */
    private void saveNewSettings() {
        Setting newSetting;
        try {
            newSetting = this.setting.clone();
        } catch (Exception e) {
            e.printStackTrace();
            newSetting = Setting.initDefaultSetting(this.setting.did);
        }

        if (newSetting == null) {
            newSetting = new Setting();
        }

        // Same mapping over four rows, with the weeks flags appended. For example, 08:00 to 12:00
        // with "0111110" and open on gives "08:00-12:00-0111110" with open code 2; off gives 1.
        if (items.size() > 0 && items.get(0).t != null && !TextUtils.isEmpty(items.get(0).t.start) && !TextUtils.isEmpty(items.get(0).t.end)) {
            newSetting.new_dnd1 = items.get(0).t.start + "-" + items.get(0).t.end + "-" + items.get(0).t.weeks;
            newSetting.new_dnd1_open = items.get(0).t.open ? 2 : 1;
        } else {
            newSetting.new_dnd1 = Setting.DEFAULT_TIME_SLOT_NEW;
            newSetting.new_dnd1_open = 1;
        }
        if (items.size() > 1 && items.get(1).t != null && !TextUtils.isEmpty(items.get(1).t.start) && !TextUtils.isEmpty(items.get(1).t.end)) {
            newSetting.new_dnd2 = items.get(1).t.start + "-" + items.get(1).t.end + "-" + items.get(1).t.weeks;
            newSetting.new_dnd2_open = items.get(1).t.open ? 2 : 1;
        } else {
            newSetting.new_dnd2 = Setting.DEFAULT_TIME_SLOT_NEW;
            newSetting.new_dnd2_open = 1;
        }
        if (items.size() > 2 && items.get(2).t != null && !TextUtils.isEmpty(items.get(2).t.start) && !TextUtils.isEmpty(items.get(2).t.end)) {
            newSetting.new_dnd3 = items.get(2).t.start + "-" + items.get(2).t.end + "-" + items.get(2).t.weeks;
            newSetting.new_dnd3_open = items.get(2).t.open ? 2 : 1;
        } else {
            newSetting.new_dnd3 = Setting.DEFAULT_TIME_SLOT_NEW;
            newSetting.new_dnd3_open = 1;
        }
        if (items.size() > 3 && items.get(3).t != null && !TextUtils.isEmpty(items.get(3).t.start) && !TextUtils.isEmpty(items.get(3).t.end)) {
            newSetting.new_dnd4 = items.get(3).t.start + "-" + items.get(3).t.end + "-" + items.get(3).t.weeks;
            newSetting.new_dnd4_open = items.get(3).t.open ? 2 : 1;
        } else {
            newSetting.new_dnd4 = Setting.DEFAULT_TIME_SLOT_NEW;
            newSetting.new_dnd4_open = 1;
        }

        mAction.updateNewDnd(this.setting, newSetting);
    }

    /**
     * 加载设置
     */
    private void loadSettings(Setting setting) {
        final List<BaseMultiEntity<TimeSlot>> slots = new ArrayList<>(3);
        if (setting != null) {
            // 装配第一个
            if (!"00:00-00:00".equals(setting.dnd1) && StringHelper.isValidTimeRange(setting.dnd1)) {
                TimeSlot slot = new TimeSlot(setting.dnd1.substring(0, 5), setting.dnd1.substring(6), setting.dnd1open);
                // Each source slot adds exactly one row at its own index, even when blank, so row
                // i is written back to the same dnd field on save.
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 1));
            } else {
                TimeSlot slot = new TimeSlot(null, null, false);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
            }

            // 第二个
            if (!"00:00-00:00".equals(setting.dnd2) && StringHelper.isValidTimeRange(setting.dnd2)) {
                TimeSlot slot = new TimeSlot(setting.dnd2.substring(0, 5), setting.dnd2.substring(6), setting.dnd2open);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 1));
            } else {
                TimeSlot slot = new TimeSlot(null, null, false);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
            }

            // 第三个
            if (!"00:00-00:00".equals(setting.dnd3) && StringHelper.isValidTimeRange(setting.dnd3)) {
                TimeSlot slot = new TimeSlot(setting.dnd3.substring(0, 5), setting.dnd3.substring(6), setting.dnd3open);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 1));
            } else {
                TimeSlot slot = new TimeSlot(null, null, false);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
            }
        }

        // 补充显示空白项
        for (; slots.size() < 3; ) {
            TimeSlot slot = new TimeSlot(null, null, false);
            slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
        }

        // Refills the same list object instead of replacing it, because the adapter holds a
        // reference to this list.
        items.clear();
        items.addAll(slots);
    }

    private void loadNewSettings(Setting setting) {
        final List<BaseMultiEntity<TimeSlot>> slots = new ArrayList<>(4);
        if (setting != null) {
            // 新装配第一个
            if (!Setting.DEFAULT_TIME_SLOT_NEW.equals(setting.new_dnd1) && StringHelper.isValidTimeRangeFull(setting.new_dnd1)) {
                String start = setting.new_dnd1.substring(0, 5);
                String end = setting.new_dnd1.substring(6, 11);
                boolean open = setting.new_dnd1_open == 2;
                String weeks = setting.new_dnd1.substring(12, 19);

                TimeSlot slot = new TimeSlot(start, end, open, weeks);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 1));
            } else {
                TimeSlot slot = new TimeSlot(null, null, false);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
            }

            if (!Setting.DEFAULT_TIME_SLOT_NEW.equals(setting.new_dnd2) && StringHelper.isValidTimeRangeFull(setting.new_dnd2)) {
                String start = setting.new_dnd2.substring(0, 5);
                String end = setting.new_dnd2.substring(6, 11);
                boolean open = setting.new_dnd2_open == 2;
                String weeks = setting.new_dnd2.substring(12, 19);

                TimeSlot slot = new TimeSlot(start, end, open, weeks);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 1));
            } else {
                TimeSlot slot = new TimeSlot(null, null, false);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
            }
            if (!Setting.DEFAULT_TIME_SLOT_NEW.equals(setting.new_dnd3) && StringHelper.isValidTimeRangeFull(setting.new_dnd3)) {
                String start = setting.new_dnd3.substring(0, 5);
                String end = setting.new_dnd3.substring(6, 11);
                boolean open = setting.new_dnd3_open == 2;
                String weeks = setting.new_dnd3.substring(12, 19);

                TimeSlot slot = new TimeSlot(start, end, open, weeks);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 1));
            } else {
                TimeSlot slot = new TimeSlot(null, null, false);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
            }
            if (!Setting.DEFAULT_TIME_SLOT_NEW.equals(setting.new_dnd4) && StringHelper.isValidTimeRangeFull(setting.new_dnd4)) {
                String start = setting.new_dnd4.substring(0, 5);
                String end = setting.new_dnd4.substring(6, 11);
                boolean open = setting.new_dnd4_open == 2;
                String weeks = setting.new_dnd4.substring(12, 19);

                TimeSlot slot = new TimeSlot(start, end, open, weeks);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 1));
            } else {
                TimeSlot slot = new TimeSlot(null, null, false);
                slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
            }
        }

        // 补充显示空白项
        for (; slots.size() < 4; ) {
            TimeSlot slot = new TimeSlot(null, null, false);
            slots.add(new BaseMultiEntity<TimeSlot>(slot, 2));
        }

        items.clear();
        items.addAll(slots);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // true hides the OK button and false shows it; the row switch listener passes false.
        if (enabled) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 时间项
     */
    private class TimeSlot {
        /**
         * start and end are "HH:mm" strings, or null in placeholder rows, which is how both save
         * methods detect blanks.
         */
        private String start;
        private String end;
        private boolean open;
        /**
         * Seven '0'/'1' flags in Sunday-first order. Only the four-argument constructor sets it,
         * so it is null for legacy and placeholder slots.
         */
        private String weeks;

        TimeSlot(String start, String end, boolean open) {
            this.start = start;
            this.end = end;
            this.open = open;
        }

        TimeSlot(String start, String end, boolean open, String week) {
            this.start = start;
            this.end = end;
            this.open = open;
            this.weeks = week;
        }
    }
}
