/*
 * Lets the user pick a daily step target from a wheel and saves it to the current device.
 * StepTargetPresenter loads the device's setting into showHealthSet. The OK button sends the
 * picked value, and onResponse shows the server's message and reloads on success. On finish, the
 * displayed target is returned to the caller as the PARAM extra.
 */
package com.lanlerio.aqsh.ui.fun.health.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.health.DeviceSettingView;
import com.lanlerio.aqsh.ui.fun.health.HealthSetView;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.bean.HealthSet;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

@Router("device/health/step_target")
public class StepTargetActivity extends BaseActivity<DeviceSettingView> implements HealthSetView {
    private final int maxTarget = 10000;
    private final int minTarget = 1000;
    private final int targetInterval = 500;
    /**
     * Filled in initViews with 1000, 1500 and so on up to 10000, which is 19 values, so a target t
     * sits at wheel position (t - 1000) / 500.
     */
    private final List<Integer> targetOptions = new ArrayList<>(19);
    private SwipeToLoadLayout refreshLayout;
    private WheelPicker targetPicker;
    private TextView targetText;

    @Override
    public int getLayoutId() {
        return R.layout.act_step_target;
    }

    @Override
    public DeviceSettingView getAction() {
        return new StepTargetPresenter(this);
    }

    @Override
    public void showHealthSet(@Nullable HealthSet healthSet) {
        refreshLayout.setRefreshing(false);
        if (healthSet != null) {
            targetText.setText(String.valueOf(healthSet.targetstep));
            // For example, a target of 7500 selects position (7500 - 1000) / 500 = 13.
            targetPicker.setSelectedItemPosition((healthSet.targetstep - minTarget) / targetInterval);
        } else {
            // 0 is shown until a setting loads, or when loading fails; finish then returns 0,
            // which the step screen ignores.
            targetText.setText("0");
            targetPicker.setSelectedItemPosition(0);
        }
    }

    @Override
    public void finish() {
        Intent data = getIntent();
        int targetValue = ParseUtils.parseIntOr(targetText.getText().toString(), -1);
        data.putExtra("PARAM", targetValue);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    public String getTitleString() {
        return getString(R.string.health_step_target_title);
    }

    @Override
    public void onResponse(BaseResponse response) {
        showShortToast(response.message);
        // Only a successful save copies the picker's value into the displayed target and reloads
        // the setting.
        if (response.status == 1) {
            targetText.setText(String.valueOf(targetOptions.get(targetPicker.getCurrentItemPosition())));
            mAction.showDevice(getApp().getCurrentDevice());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = findViewById(R.id.refresh_layout);
        targetPicker = findViewById(R.id.wheel_view);
        targetText = findViewById(R.id.tv_target);
        for (int i = minTarget; i <= maxTarget; i += targetInterval) {
            targetOptions.add(i);
        }

        targetPicker.setData(targetOptions);
        // Starts the display at zero and the wheel at its first item before any data loads.
        showHealthSet(null);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the picked value rather than the displayed one; the display changes only
                // after onResponse reports success.
                showLoadingDialog(R.string.command_sending);
                mAction.showDeviceValue(getApp().getCurrentDevice(), targetOptions.get(targetPicker.getCurrentItemPosition()));
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the current setting once on creation and again on each pull-to-refresh.
        mAction.showDevice(getApp().getCurrentDevice());
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAction.showDevice(getApp().getCurrentDevice());
            }
        });
    }
}
