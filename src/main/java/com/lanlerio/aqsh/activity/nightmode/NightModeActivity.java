/*
 * Shows the night mode (do-not-disturb) screen for the current device: one main switch and a tip
 * that shows the quiet period. onCreate builds switchItems from the device's feature flags, and
 * initViews binds the views and reads the period. Each onResume asks the presenter to load the
 * device's switch states, which come back through applyDeviceSwitchs and setSwitchChecked. Tapping
 * the switch sends the new night mode value together with every item in switchItems. When the save
 * fails, the presenter calls restoreSwitchChecked to flip the switch back.
 */
package com.lanlerio.aqsh.activity.nightmode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceSwitch;
import com.lanlerio.aqsh.switchs.action.SwitchOption;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 勿扰模式。
 */
@Router("nightmode")
public class NightModeActivity extends BaseActivity<NightModeAction> implements NightModeView {

    //勿扰模式开关
    Switch nightModeSwitch;
    TextView titleText;
    TextView tipText;

    //默认开始时间
    private String startTime = "22:00";
    //默认结束时间
    private String endTime = "06:00";

    /**
     * Candidate switches for the current device, kept in the order addAvailableSwitches adds them;
     * saveSettings sends them in that same order, and applySwitchStatus overwrites their enabled
     * flags.
     */
    private final List<SwitchOption> switchItems = new ArrayList<>();

    //============================================================================================

    private void addAvailableSwitches() {
        // Adds one option for each feature the device reports. The first argument is the switch
        // type code that is matched against DeviceSwitch.type, e.g. WeChat is 3 and battery is 6.
        // Each call appends to the list, so calling this again would add duplicate entries.
        Device device = getApp().getCurrentDevice();
        if (DeviceStatusUtils.isWxEnabled(device)) {//微信
            switchItems.add(new SwitchOption(3, R.drawable.switchs_ic_wechat, R.string.switchs_wechat, true, 0));
        }
        if (DeviceStatusUtils.isQqEnabled(device)) {//QQ
            switchItems.add(new SwitchOption(5, R.drawable.switchs_ic_qq, R.string.switchs_qq, true, 0));
        }
        if (DeviceStatusUtils.isPhEnabled(device)) {//打电话
            switchItems.add(new SwitchOption(4, R.drawable.switchs_ic_call, R.string.switchs_call, true, 0));
        }
        if (DeviceStatusUtils.isHtEnabled(device)) {
            switchItems.add(new SwitchOption(7, R.drawable.switchs_ic_hht, R.string.switchs_ht, true, 0));
        }
        if (DeviceStatusUtils.isDlEnabled(device)) {//电池
            switchItems.add(new SwitchOption(6, R.drawable.switchs_ic_battery, R.string.switchs_battery, false, R.string.switchs_battery_tip));
        }
        if (DeviceStatusUtils.isDwEnabled(device)) {//GPS定位
            switchItems.add(new SwitchOption(8, R.drawable.switchs_ic_gps, R.string.switchs_gps, true, 0));
        }

        if (DeviceStatusUtils.isJtEnabled(device)) {
            switchItems.add(new SwitchOption(9, R.drawable.app_switch_ic_auto_jt, R.string.app_auto_jt, false, 0));
        }
        if (DeviceStatusUtils.isWiEnabled(device)) {
            switchItems.add(new SwitchOption(12, R.drawable.app_switch_ic_wi, R.string.app_switch_wi, false, 0));
        }

    }

    /**
     * 更新开关状态。
     *
     * @param ds 开关状态。
     */
    private void applySwitchStatus(DeviceSwitch ds) {
        // Every option with a matching type is updated: status 1 means on and any other value
        // means off. Types that have no option here, such as the night mode type 10, are ignored.
        for (SwitchOption option : switchItems) {
            if (option.type == ds.type) {
                option.enabled = ds.status == 1;
            }
        }
    }

    //============================================================================================

    @Override
    public int getLayoutId() {
        return R.layout.act_night_mode;
    }

    @Override
    public NightModeAction getAction() {
        return new NightModePresenter(this);
    }

    @Override
    public void setSwitchChecked(int value) {
        nightModeSwitch.setChecked(value == 1);
    }

    /**
     * The value the last tap set the switch to; restoreSwitchChecked sets the opposite value to
     * undo that tap.
     */
    private boolean nightModeOn;

    @Override
    public void restoreSwitchChecked() {
        //之前是否勾选
        nightModeSwitch.setChecked(!nightModeOn);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText = (TextView) findViewById(R.id.title_bar_title);
        tipText = (TextView) findViewById(R.id.tv_tip);
        titleText.setText(R.string.night_mode);

        nightModeSwitch = (Switch) findViewById(R.id.switch_night);
        nightModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick runs after the Switch has already toggled, so isChecked gives the new
                // value. It is sent as "1" or "0" along with the current enabled state of every
                // option in switchItems.
                nightModeOn = nightModeSwitch.isChecked();
                mAction.saveSettings(nightModeOn ? "1" : "0", switchItems);
            }
        });
        //返回按钮事件
        findViewById(R.id.titleBarBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置时间段
        String ljTime = getApp().getCurrentDevice().YJ_TIME;
        // YJ_TIME holds the quiet period as start+end, e.g. "2300+0700" gives 23:00 and 07:00. An
        // empty value, "1", or a value without "+" keeps the 22:00 and 06:00 defaults. Each part
        // must have at least two characters for formatTime.
        if (!TextUtils.isEmpty(ljTime) && !"1".equals(ljTime)) {
            if (ljTime.contains("+")) {
                startTime = TimeRangeFormatter.formatTime(ljTime.substring(0, ljTime.indexOf("+")));
                endTime = TimeRangeFormatter.formatTime(ljTime.substring(ljTime.indexOf("+") + 1, ljTime.length()));
            }
        }
        tipText.setText(getString(R.string.night_mode_tv, startTime, endTime));
    }

    @Override
    public void applyDeviceSwitchs(List<DeviceSwitch> list) {
        // The presenter passes null when the server status is not 1; in that case the options keep
        // their current flags.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (DeviceSwitch ds : list) {
            applySwitchStatus(ds);
        }
    }

    @Override
    public void onSetSuccess() {
    }

    //============================================================================================

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addAvailableSwitches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the switches are fetched again each time the page comes back
        // to the front.
        mAction.loadSwitchs(getApp().getCurrentDevice());
    }
}
