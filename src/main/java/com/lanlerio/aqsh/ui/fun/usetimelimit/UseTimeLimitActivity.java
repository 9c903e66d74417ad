/*
 * Screen for a daily usage-time limit: a switch turns the limit on, a row opens a time picker for
 * the allowed duration, and a list lets the user tick apps. The presenter built in getAction loads
 * the app list and the stored settings, then pushes them in through the view callbacks. The
 * activity keeps the stored baseline in savedOpen and savedMinutes and the pending edit in
 * selectedMinutes and the switch. It shows the cancel/save bar only while these or the adapter's
 * selection differ. The save button and the back prompt both go through saveSettings, which hands
 * the switch state, the minutes and the comma-joined package names to the presenter.
 */
package com.lanlerio.aqsh.ui.fun.usetimelimit;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.usetimelimit.adapter.UseTimeAdapter;
import com.lanlerio.aqsh.ui.fun.usetimelimit.model.UseTimeItem;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router("ut_limit")
public class UseTimeLimitActivity extends BaseActivity<UseTimeLimitAction> implements UseTimeLimitView, View.OnClickListener {
    SwitchCompat useTimeSwitch;
    View useTimeLayout;
    TextView useTimeText, useTimeTips;
    View cardView;
    RecyclerView appRecyclerView;
    View controlLayout, controlDivider;
    TextView cancelView, saveView;

    UseTimeAdapter appAdapter;

    /**
     * Holds the value last loaded from the server or confirmed by a successful save, and is
     * compared with selectedMinutes to detect unsaved edits; both start at 60 until settings
     * arrive.
     */
    int savedMinutes = 60;
    int selectedMinutes = 60;
    /**
     * Holds the switch state last loaded or saved, while the live switch holds the pending one.
     */
    boolean savedOpen = false;

    /**
     * This is the single list instance given to the adapter in initViews, and showAppList refills
     * it in place rather than replacing it.
     */
    private List<UseTimeItem> appList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_time_limit;
    }

    /**
     * 显示列表
     *
     * @param appList
     */
    @Override
    public void showAppList(List<UseTimeItem> appList) {
        // The adapter is not redrawn here; a redraw happens when setUseTimeOpen later calls
        // notifyDataSetChanged after the presenter loads settings.
        this.appList.clear();
        this.appList.addAll(appList);
        useTimeSwitch.setEnabled(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        useTimeSwitch = findViewById(R.id.switch_useTimeLimit);
        useTimeLayout = findViewById(R.id.rl_useTime);
        useTimeText = findViewById(R.id.tv_useTimeLimit);
        useTimeTips = findViewById(R.id.tv_useTimeLimitTips);
        cardView = findViewById(R.id.cardView2);
        appRecyclerView = findViewById(R.id.rv_app);
        controlLayout = findViewById(R.id.ll_control);
        controlDivider = findViewById(R.id.divider_control);
        cancelView = findViewById(R.id.tv_cancel);
        saveView = findViewById(R.id.tv_save);

        // The listener fires on user toggles and also on setChecked calls that change the state,
        // so loading or restoring the switch refreshes the panel and the control bar too.
        useTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setUseTimeLayoutVisible(b);
                updateControlVisibility(appAdapter.hasSelectionChanged());
            }
        });

        appRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        appAdapter = new UseTimeAdapter(this, appList);
        appRecyclerView.setAdapter(appAdapter);

        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        useTimeLayout.setOnClickListener(this);
        appRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 显示或隐藏底部操作
     *
     * @param show
     */
    @Override
    public void updateControlVisibility(boolean show) {
        // The bar hides only when the minutes, the switch and the app selection all match the
        // saved state; for example, saved 60 and selected 90 keep it visible even when show is
        // false.
        if (savedMinutes == selectedMinutes && savedOpen == useTimeSwitch.isChecked() && !show) {
            controlLayout.setVisibility(View.GONE);
            controlDivider.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
            controlDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUseTimeOpen(boolean open) {
        // The title-bar back click is routed through onClick to onBackPressed so it also gets the
        // unsaved-changes prompt; it is registered here, once settings have loaded.
        mBtnBack.setOnClickListener(this);
        savedOpen = open;
        // setChecked fires the switch listener only if the state actually changes, so the panel
        // visibility is also set explicitly on the next line.
        useTimeSwitch.setChecked(open);
        setUseTimeLayoutVisible(open);
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only if the limit is or was on and the switch, minutes or app
        // selection differ from the saved state; with the limit off before and after, back leaves
        // directly.
        if (useTimeSwitch.isChecked() || savedOpen) {
            if (savedMinutes != selectedMinutes || savedOpen != useTimeSwitch.isChecked() ||
                    (appAdapter != null && appAdapter.hasSelectionChanged())) {

                SgAlertDialog.newInstance(getString(R.string.use_time_back_dialog_title), null)
                        .setEnsureText(R.string.save)
                        .setCancelText(R.string.cancel)
                        .setCancelTextColor(R.color.textBlack)
                        .setEnsureTextColor(R.color.textBlack)
                        .setSureClickedListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This starts the save request; the result arrives later through
                                // onSaveSuccess or showSaveFailed.
                                saveSettings();
                            }
                        })
                        .setOnCancleClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        })
                        .show(getSupportFragmentManager(), null);

            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Reverts the minutes and switch to the saved baseline; setChecked may re-run the
                // switch listener, and the bar is then hidden directly whatever that listener
                // decided.
                selectedMinutes = savedMinutes;
                updateTimeText(selectedMinutes);
                useTimeSwitch.setChecked(savedOpen);
                if (appAdapter.hasSelectionChanged()) {
                    appAdapter.filterSelected(null);
                }
                controlLayout.setVisibility(View.GONE);
                controlDivider.setVisibility(View.GONE);
                break;
            case R.id.tv_save:
                saveSettings();
                break;
            case R.id.rl_useTime:
                showTimePicker();
                break;
            case R.id.titleBarBtnBack:
                onBackPressed();
             break;
                 default:
                break;

        }
    }

    /**
     * The card, the time row and the tips always change visibility together.
     */
    void setUseTimeLayoutVisible(boolean visible) {
        if (visible) {
            cardView.setVisibility(View.VISIBLE);
            useTimeLayout.setVisibility(View.VISIBLE);
            useTimeTips.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
            useTimeLayout.setVisibility(View.GONE);
            useTimeTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUseTimeMinutes(int minutes) {
        // Sets both the baseline and the pending value, so loading settings never counts as an
        // unsaved edit.
        savedMinutes = minutes;
        selectedMinutes = minutes;
        updateTimeText(minutes);
    }

    @Override
    public void setAppUidList(String uidList) {
        appAdapter.filterSelected(uidList);
    }

    @Override
    public void showSaveFailed() {
        ToastUtils.obtain().setMessage(getString(R.string.pb_save_fail)).show();
    }

    @Override
    public void onSaveSuccess(String uidList) {
        ToastUtils.obtain().setMessage(getString(R.string.set_success)).show();
        // The sent selection is reapplied and the current switch and minutes become the new
        // baseline, so updateControlVisibility(false) then hides the bar.
        appAdapter.filterSelected(uidList);
        savedOpen = useTimeSwitch.isChecked();
        savedMinutes = selectedMinutes;
        updateControlVisibility(false);
    }

    /**
     * Created on first use and reused afterwards, so its starting time comes from savedMinutes at
     * that first opening only.
     */
    TimePickerDialog timePickerDialog;

    void showTimePicker() {
        // For example, savedMinutes 90 opens the picker at hour 1, minute 30.
        int hourOfDay = savedMinutes / 60;
        int minute = savedMinutes % 60;
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // A 0:00 choice is rejected with a message; otherwise 1:30 gives
                    // selectedMinutes 90, and the largest value, 23:59, gives 1439.
                    if (hourOfDay == 0 && minute == 0) {
                        showShortMessage(R.string.use_length_not_empty);
                    } else {
                        selectedMinutes = hourOfDay * 60 + minute;
                        updateTimeText(selectedMinutes);
                        updateControlVisibility(appAdapter.hasSelectionChanged());
                    }
                }
            }, hourOfDay, minute, false);
        }
        timePickerDialog.show();
    }

    void saveSettings() {
        // The switch is sent as 1 for on and 0 for off.
        int openStatus = useTimeSwitch.isChecked() ? 1 : 0;
        // Joins the package names of checked items with commas, then drops the trailing comma:
        // checked a and b give "a,b", and none checked leaves the empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).isChecked()) {
                builder.append(appList.get(i).getPackageName()).append(",");
            }
        }
        String appIdList = builder.toString();
        if (appIdList.length() > 0) {
            appIdList = appIdList.substring(0, appIdList.length() - 1);
        }
        mAction.saveUseTimeLimit(openStatus, selectedMinutes, appIdList);
    }

    void updateTimeText(int minute) {
        // For example, 90 minutes gives hour 1 and minute 30, and both formatted parts are joined;
        // 60 gives only the hour part, since a zero part is left out.
        int hour = minute / 60;
        minute = minute % 60;
        StringBuilder builder = new StringBuilder();
        if (hour != 0) {
            builder.append(String.format(getString(R.string.use_length_hour), hour));
        }
        if (minute != 0) {
            builder.append(String.format(getString(R.string.use_length_minute), minute));
        }
        useTimeText.setText(getString(R.string.use_time_everyday, builder.toString()));
        useTimeTips.setText(getString(R.string.use_time_tips, builder.toString()));
    }

    @Override
    public String getTitleString() {
        return getString(R.string.fun_ut);
    }

    @Override
    public UseTimeLimitAction getAction() {
        // Constructing the presenter immediately starts loading the app list.
        return new UseTimeLimitPresenter(this);
    }
}
