/*
 * Step-counting settings screen: taps on its four rows are forwarded to a StepCalculatePresenter,
 * which opens dialogs for the time slot, step length and weight, or toggles step counting. The
 * presenter reads and writes the screen's text views and switch through the public getters, so
 * initViews must have run before it touches them. Results that come back with request codes 101 to
 * 302 carry a "result" string extra, which is written into the begin or end time button that the
 * presenter holds for that slot.
 */
package com.lanlerio.aqsh.ui.fun.stepcal.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.stepcal.action.StepCalculatePresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

/**
 * Registered with the activity router under the path device/health/step_setting.
 */
@Router(value = "device/health/step_setting")
public class StepCalculateActivity extends BaseActivity<StepCalculatePresenter> {

    /**
     * Assigned in initViews; null before then.
     */
    TextView timeSlotView;

    public TextView getTimeSlotView() {
        return timeSlotView;
    }

    public TextView getWeightView() {
        return weightView;
    }

    TextView weightView;

    TextView stepLengthView;

    SwitchCompat switchCompat;

    /**
     * Builds a new presenter bound to this activity; the other methods reach it through mAction.
     */
    @Override
    public StepCalculatePresenter getAction() {
        return new StepCalculatePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeSlotView = (TextView) findViewById(R.id.step_cal_tv_time_slot);
        weightView = (TextView) findViewById(R.id.step_cal_tv_weight);
        stepLengthView = (TextView) findViewById(R.id.step_cal_tv_step_length);
        switchCompat = (SwitchCompat) findViewById(R.id.switch_compat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are applied, so a cancelled return leaves the buttons as they
        // were. Data is read without a null check and must be present when the result is OK.
        if (resultCode == RESULT_OK) {
            // The hundreds digit picks the slot and the last digit picks begin (1) or end (2); for
            // example, 202 writes into the end button of the second slot.
            switch (requestCode) {
                case 101:
                    // The presenter's buttons may not exist yet, so each case writes only into a
                    // button that is already there.
                    if (mAction.getBeginTime01Button() != null) {
                        mAction.getBeginTime01Button().setText(data.getStringExtra("result"));
                    }
                    break;
                case 102:
                    if (mAction.getEndTime01Button() != null) {
                        mAction.getEndTime01Button().setText(data.getStringExtra("result"));
                    }
                    break;
                case 201:
                    if (mAction.getBeginTime02Button() != null) {
                        mAction.getBeginTime02Button().setText(data.getStringExtra("result"));
                    }
                    break;
                case 202:
                    if (mAction.getEndTime02Button() != null) {
                        mAction.getEndTime02Button().setText(data.getStringExtra("result"));
                    }
                    break;
                case 301:
                    if (mAction.getBeginTime03Button() != null) {
                        mAction.getBeginTime03Button().setText(data.getStringExtra("result"));
                    }
                    break;
                case 302:
                    if (mAction.getEndTime03Button() != null) {
                        mAction.getEndTime03Button().setText(data.getStringExtra("result"));
                    }
                    break;
                // Unknown request codes are ignored.
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.step_cal_setting);
        // Each row forwards its click to one of the public show methods below, which hand it on to
        // the presenter.
        findViewById(R.id.layout_step_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepCalTimeSlot(v);
            }
        });
        findViewById(R.id.layout_step_length).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepCalStepLength(v);
            }
        });
        findViewById(R.id.layout_step_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepCalWeight(v);
            }
        });

        // A tap anywhere on the row toggles the setting through the presenter, not only a tap on
        // the switch itself.
        findViewById(R.id.layout_step_cb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCheckBox(v);
            }
        });
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    /**
     * The step-length row opens the presenter's step-over dialog.
     */
    public void showStepCalStepLength(View view) {
        mAction.showStepOverDialog();
    }

    public void showStepCalTimeSlot(View view) {
        mAction.showTimeSlotDialog();
    }

    public void showStepCalWeight(View view) {
        mAction.showWeightDialog();
    }

    public void switchCheckBox(View view) {
        mAction.toggleStepOpen();
    }

    public TextView getStepLengthView() {
        return stepLengthView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_step_calculate;
    }
}
