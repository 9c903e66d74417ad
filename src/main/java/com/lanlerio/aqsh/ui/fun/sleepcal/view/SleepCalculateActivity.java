/*
 * Screen for the sleep calculation setting. It binds a time-slot label and a switch, and passes
 * every tap on the time-slot row to the presenter's time-slot dialog. The presenter reads the
 * views through the public getters. Picker results come back through onActivityResult, which
 * writes the returned text into whichever begin or end view the presenter exposes.
 */
package com.lanlerio.aqsh.ui.fun.sleepcal.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.sleeptimeslot.presenter.SleepTimeSlotPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

/**
 * 睡眠计算的设置
 */
@Router("device/health/sleep_setting")
public class SleepCalculateActivity extends BaseActivity<SleepTimeSlotPresenter> {
    TextView timeSlotText;
    SwitchCompat switchCompat;

    @Override
    public SleepTimeSlotPresenter getAction() {
        // Builds a new presenter bound to this activity on each call.
        return new SleepTimeSlotPresenter(this);
    }

    @Override
    protected void initViews(){
        super.initViews();
        timeSlotText = (TextView) findViewById(R.id.sleep_cal_tv_time_slot);
        switchCompat = (SwitchCompat) findViewById(R.id.switch_compat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored. For OK results the request code picks the
        // target: 101 goes to the begin view and 102 to the end view, with the text taken from the
        // "result" extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The null check skips the update when the presenter has no begin view at that
                    // moment; the end view below uses the same guard.
                    if(mAction.getBeginTextView() != null){
                        mAction.getBeginTextView().setText(data.getStringExtra("result"));
                    }
                    break;
                case 102:
                    if(mAction.getEndTextView() != null ){
                        mAction.getEndTextView().setText(data.getStringExtra("result"));
                    }
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_sleep_calculate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.sleep_cal_setting);
        // The listener sits on the whole row, not only the label, so a tap anywhere on it opens
        // the dialog.
        findViewById(R.id.layout_sleep_cal_time_slot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepCalTimeSlot(v);
            }
        });
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public void showSleepCalTimeSlot(View view) {
        mAction.showTimeSlotDialog();
    }

    public TextView getTimeSlotText() {
        return timeSlotText;
    }
}
