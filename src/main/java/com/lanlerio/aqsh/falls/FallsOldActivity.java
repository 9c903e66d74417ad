/*
 * Screen for a device's fall reminder settings, routed as device/falls, which hands the reminder
 * logic to FallsPresenter through the FallsView methods. It exposes two switches and the two rows
 * they enable. It also shows a sensitivity picker built from the current device's LS string.
 * Picking a value sends it through the presenter, and the displayed value changes only when the
 * presenter calls selectSens after a successful reply.
 */
package com.lanlerio.aqsh.falls;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.popup.WheelPopup;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述：跌倒（老人手表）
 */
@Router("device/falls")
public class FallsOldActivity extends BaseActivity<FallsPresenter> implements FallsView, View.OnClickListener {


    View remindView;
    Switch compatSwitch;
    Switch callsSwitch;
    View callsView;

    private TextView sensText;

    @Override
    public int getLayoutId() {
        return R.layout.act_old_falls;
    }

    @Override
    protected void initViews() {
        super.initViews();

        compatSwitch = (Switch) findViewById(R.id.switch_compat);
        callsSwitch = (Switch) findViewById(R.id.switch_calls);
        callsView = findViewById(R.id.tv_falls_calls);
        remindView = findViewById(R.id.tv_falls_remind);


        sensText = (TextView) findViewById(R.id.tv_sens);

        View layoutSens = findViewById(R.id.layout_sens);

        Device device = getApp().getCurrentDevice();
        if (DeviceStatusUtils.hasLsValue(device)) {
            // LS holds a value and an option count joined by '+'. For "3+5", the label shows 3,
            // sensIndex becomes 2 and the wheel offers 1 through 5.
            String[] ls = device.LS.split("\\+");
            String curSens = ls[0];
            sensText.setText(curSens);
            // Options start at 1, so the index is the value minus one. A parsed value below 1 is
            // clamped to index 0.
            sensIndex = ParseUtils.parseIntOrZero(curSens) - 1;
            if (sensIndex < 0) {
                sensIndex = 0;
            }
            // A count of 0 leaves the option list empty.
            sensCount = ParseUtils.parseIntOrZero(ls[1]);
            sensOptions.clear();
            for (int i = 1; i <= sensCount; i++) {
                sensOptions.add(String.valueOf(i));
            }
            layoutSens.setOnClickListener(this);

            layoutSens.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sens_tip).setVisibility(View.VISIBLE);
        } else {
            // Without an LS value the sensitivity row stays hidden and never gets the click
            // listener.
            layoutSens.setVisibility(View.GONE);
        }
    }

    @Override
    public FallsPresenter getAction() {
        return new FallsPresenter(this);
    }

    @Override
    public View getRemindView() {
        return remindView;
    }

    @Override
    public Switch getCompatSwitch() {
        return compatSwitch;
    }

    @Override
    public View getCallsView() {
        return callsView;
    }

    @Override
    public Switch getCallsSwitch() {
        return callsSwitch;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sens: {
                // The wheel opens at the current sensIndex over the options built in initViews.
                WheelPopup<String> optionPopup = new WheelPopup<>(this, sensIndex, sensOptions, "");
                optionPopup.setOnSelectListener(new WheelPopup.OnSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Rebuilds the LS form from the chosen option and the original count. For
                        // example, position 1 with count 5 gives "2+5".
                        StringBuilder sb = new StringBuilder(sensOptions.get(position));
                        sb.append("+").append(sensCount);
                        mAction.updateSens(sb.toString(), position);
                    }
                });
                optionPopup.showAtBottom(getActivity().getWindow().getDecorView());
            }
            break;
        }
    }

    /**
     * Sensitivity state shared by initViews, the picker and selectSens. sensOptions holds "1" up
     * to sensCount.
     */
    private int sensIndex;
    private int sensCount;
    private List<String> sensOptions = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarTitle(getTitleRes());
    }

    /**
     * The presenter calls this only after the device accepts the new value. The index must lie
     * within sensOptions.
     */
    @Override
    public void selectSens(int position) {
        sensIndex = position;
        sensText.setText(sensOptions.get(sensIndex));
    }

    /**
     * Title resource applied in onCreate. A subclass can override it to relabel the screen.
     */
    public int getTitleRes(){
        return R.string.remind_falls_heart;
    }
}
