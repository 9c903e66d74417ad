/*
 * Edits one voice reminder clock: hour and minute wheels, a reminder content text and a voice
 * toggle. The fields are filled from a VoiceTMClockInfo passed in the intent under "KEY_DATA", or
 * left at 00:00 when none is passed. onCreate wires the listeners after super.onCreate, then
 * starts the record-audio check through ClockRecordPermissions, whose outcomes land on the three
 * annotated methods at the end. The VoiceClockView getters expose the fields bound in initViews to
 * whoever holds the view interface, such as the VoiceClockPresenter created by getAction.
 */
package com.lanlerio.aqsh.activity.old;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;
import com.lanlerio.aqsh.presenter.voice.VoiceClockPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.PromptDialogBuilder;
import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.view.timezone.VoiceClockView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class TMClockInfoSettingActivity extends BaseActivity<VoiceClockPresenter> implements VoiceClockView {

    //闹钟信息
    VoiceTMClockInfo clockInfo;
    TextView timeText;
    View recordButton;
    View deleteButton;
    CheckBox playCheckBox;
    TextView rightButton;
    WheelView hourWheel;
    WheelView minuteWheel;
    View repeatLayout;
    CheckBox voiceCheckBox;
    TextView repeatText;
    TextView contentText;
    View voiceLayout;
    View contentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate. It is null when the intent carries no "KEY_DATA" extra,
        // which selects the 00:00 branch further down.
        clockInfo = getIntent().getParcelableExtra("KEY_DATA");

        super.onCreate(savedInstanceState);

        // getTitleResId is public and non-final, so a subclass can change the title by overriding
        // it.
        setTitleBarTitle(getTitleResId());

        // Both wheels start at 0, so an item index equals its hour or minute value; the later
        // setCurrentItem(hour) and setCurrentItem(minute) calls depend on this.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

        voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                voiceLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The box is already unchecked, so setChecked(false) does not change its state and may not
        // fire the listener; that is why the visibility is also set directly.
        voiceCheckBox.setChecked(false);
        voiceLayout.setVisibility(View.INVISIBLE);
        rightButton.setText(android.R.string.ok);
        rightButton.setVisibility(View.VISIBLE);

        if (clockInfo != null) {
            String time = clockInfo.time;
            // time is read as HH:MM, e.g. "07:30" gives hour 7 from the first two characters and
            // minute 30 from everything after index 3.
            int hour = ParseUtils.parseIntOrZeroSafe(time.substring(0, 2));
            int minute = ParseUtils.parseIntOrZeroSafe(clockInfo.time.substring(3));
            hourWheel.setCurrentItem(hour);
            minuteWheel.setCurrentItem(minute);
            // The box counts as on when either a voice path or a local recording is present;
            // checking it here also shows the voice layout through the listener.
            voiceCheckBox.setChecked(!TextUtils.isEmpty(clockInfo.voice_path) || !TextUtils.isEmpty(clockInfo.local));
            contentText.setText(clockInfo.content);
        } else {
            hourWheel.setCurrentItem(0);
            minuteWheel.setCurrentItem(0);
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an input dialog prefilled with the current content and limited to 15
                // characters; only the positive button writes the input back to contentText.
                new PromptDialogBuilder(getContext()).build()
                        .setTitle(R.string.remind_content)
                        .setMaxLength(15)
                        .setInput(contentText.getText().toString())
                        .setHint(R.string.remind_content)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new PromptDialogBuilder.InputCallback() {
                            @Override
                            public void onInput(String input) {
                                contentText.setText(input);
                            }
                        }, true)
                        .show();
            }
        });

        // Runs on every creation of the activity, after the views and listeners are set up.
        ClockRecordPermissions.requestRecordWithPermissionCheck(this);
    }
    //==================================================================================================================

    @Override
    public int getLayoutId() {
        return R.layout.act_old_tmclock_setting;
    }

    @Override
    protected void initViews() {
        super.initViews();
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);
        repeatLayout = findViewById(R.id.layout_repeat);
        contentLayout = findViewById(R.id.layout_content);
        voiceCheckBox = (CheckBox) findViewById(R.id.cb_voice);
        repeatText = (TextView) findViewById(R.id.tv_repeat);
        contentText = (TextView) findViewById(R.id.tv_content);
        voiceLayout = findViewById(R.id.layout_voice);
        timeText = (TextView) findViewById(R.id.tv_time);
        recordButton = findViewById(R.id.btn_record);
        deleteButton = findViewById(R.id.delete);
        playCheckBox = (CheckBox) findViewById(R.id.cb_play);
        rightButton = (TextView) findViewById(R.id.title_right_btn);
    }

    public int getTitleResId() {
        return R.string.drag_reminder_settings;
    }

    @Override
    public VoiceClockPresenter getAction() {
        return new VoiceClockPresenter(this);
    }

    /**
     * These getters map the interface roles onto this layout's views by position, not by matching
     * names: getRepeatView returns the record button, getStartTimeView the content text,
     * getEndTimeView the repeat layout, and so on. Callers get exactly the fields listed here.
     */
    @Override
    public View getRepeatView() {
        return recordButton;
    }

    @Override
    public TextView getStartTimeView() {
        return contentText;
    }

    @Override
    public View getEndTimeView() {
        return repeatLayout;
    }

    @Override
    public TextView getLabelView() {
        return repeatText;
    }

    @Override
    public CheckBox getEnableBox() {
        return voiceCheckBox;
    }

    @Override
    public WheelView getHourWheel() {
        return hourWheel;
    }

    @Override
    public TextView getTitleView() {
        return timeText;
    }

    @Override
    public View getDaysView() {
        return rightButton;
    }

    @Override
    public VoiceTMClockInfo getClockInfo() {
        return clockInfo;
    }

    @Override
    public View getSoundView() {
        return deleteButton;
    }

    @Override
    public WheelView getMinuteWheel() {
        return minuteWheel;
    }

    @Override
    public CheckBox getRepeatBox() {
        return playCheckBox;
    }

    //==================================================================================================================

    @NeedsPermission("android.permission.RECORD_AUDIO")
    public void requestRecordPermission() {//确认录音的权限
        LogHelper.info("--------------确认录音权限----------------");
    }

    /**
     * The rationale step proceeds at once, so the system permission dialog appears again without
     * any extra explanation screen.
     */
    @OnShowRationale("android.permission.RECORD_AUDIO")
    void showRationaleForRecord(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Reached through RecordPermissionRequest.cancel; it only shows a toast and leaves the screen
     * open.
     */
    @OnPermissionDenied("android.permission.RECORD_AUDIO")
    void onRecordPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }
}
