/*
 * Device switch screen: initViews builds one SwitchOption per feature that DeviceStatusUtils
 * reports for the current device, and an adapter shows them backed directly by that list. The
 * presenter's results come back through showSwitches and showSetting, which copy states into the
 * options by type code. Status results only update options already in the list, so the list must
 * be built before they arrive. The user flips a state with the switch or by tapping the row, both
 * of which change the option objects in place. The OK button then sends the whole list, the last
 * Setting and currentMode to upSwitches.
 */
package com.lanlerio.aqsh.ui.fun.switchs.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DeviceSwitch;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.switchs.action.SwitchListView;
import com.lanlerio.aqsh.switchs.action.SwitchOption;
import com.lanlerio.aqsh.switchs.action.SwitchView;
import com.lanlerio.aqsh.switchs.impl.SwitchPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the activity router under the path device/toggleSetting.
 */
@Router(value = "device/toggleSetting")
public class SwitchsActivity extends BaseActivity<SwitchView> implements SwitchListView {

    private SwipeToLoadLayout refreshLayout;
    /**
     * Kept so it can be passed back on save; stays null until showSetting runs, and a later null
     * overwrites it.
     */
    private Setting setting;
    private BaseQuickAdapter<SwitchOption, BaseViewHolder> adapter;
    /**
     * 7 is only the starting capacity; initViews can add up to 11 options.
     */
    private final List<SwitchOption> switchItems = new ArrayList<>(7);

    /**
     * An option matches a status by type, and status 1 means on while any other value means off.
     * Type 10 has no row; its status goes into currentMode instead. For example, type 8 with
     * status 1 turns the GPS option on, and type 10 with status 2 sets currentMode to 2. Because
     * the type-10 check sits inside the loop, currentMode changes only when the list has at least
     * one option.
     */
    private void applySwitchStatus(DeviceSwitch deviceSwitch) {
        for (SwitchOption switchOption : this.switchItems) {
            if (switchOption.type == deviceSwitch.type) {
                switchOption.enabled = deviceSwitch.status == 1;
            }
            if(deviceSwitch.type == 10)
            {
                currentMode = deviceSwitch.status;
            }
        }
    }

    @Override
    public SwitchView getAction() {
        return new SwitchPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        // Only pull-to-refresh is used, and its handler asks the presenter for the switch states
        // again.
        this.refreshLayout.setLoadingMore(false);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwitchsActivity.this.mAction.findSwitches(SwitchsActivity.this.getApp().getCurrentDevice());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps switchItems itself, so adding to the list and notifying the adapter is
        // enough to show new rows.
        this.adapter = new BaseQuickAdapter<SwitchOption, BaseViewHolder>(R.layout.item_switchs, this.switchItems) {
            @Override
            protected void convert(final BaseViewHolder baseViewHolder, final SwitchOption item) {
                // drop the old listener before the checked state is rebound
                baseViewHolder.setOnCheckedChangeListener(R.id.switch_compat, null);
                baseViewHolder.w(R.id.label, item.index).q(R.id.icon, item.group).o(R.id.switch_compat, item.enabled).v(R.id.label, item.enabled).v(R.id.icon, item.enabled).v(R.id.layout, item.enabled).setOnCheckedChangeListener(R.id.switch_compat, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writing into the option object means the list later sent by upSwitches
                        // carries the new state without a rebind.
                        item.enabled = isChecked;
                        baseViewHolder.v(R.id.label, isChecked).v(R.id.icon, isChecked).v(R.id.layout, isChecked);
                    }
                });
                // Recycled holders keep their old visibility, so the tip is set explicitly to
                // shown or hidden on every bind.
                if (item.duration > 0) {
                    baseViewHolder.z(R.id.tv_tip, true).w(R.id.tv_tip, item.duration);
                } else {
                    baseViewHolder.z(R.id.tv_tip, false);
                }
            }
        };
        recyclerView.setAdapter(this.adapter);
        this.adapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter baseQuickAdapter, View view, int index) {
                // Positions outside the list are ignored. A valid row flips its option, and the
                // full refresh rebinds the switch to match.
                if (index >= 0 && index < SwitchsActivity.this.switchItems.size()) {
                    SwitchOption switchOption = SwitchsActivity.this.switchItems.get(index);
                    switchOption.enabled = !switchOption.enabled;
                    SwitchsActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
        // The order of these checks is the display order. Each type code is what applySwitchStatus
        // compares with DeviceSwitch.type.
        Device device = getApp().getCurrentDevice();
        if (DeviceStatusUtils.isPhEnabled(device)) {
            this.switchItems.add(new SwitchOption(4, R.drawable.switchs_ic_call, R.string.switchs_call, true, 0));
        }
        if (DeviceStatusUtils.isJtEnabled(device)) {
            this.switchItems.add(new SwitchOption(9, R.drawable.app_switch_ic_auto_jt, R.string.app_auto_jt, false, 0));
        }
        if (DeviceStatusUtils.isWiEnabled(device)) {
            this.switchItems.add(new SwitchOption(12, R.drawable.app_switch_ic_wi, R.string.app_switch_wi, false, 0));
        }
        if (DeviceStatusUtils.isDwEnabled(device)) {
            this.switchItems.add(new SwitchOption(8, R.drawable.switchs_ic_gps, R.string.switchs_gps, true, 0));
        }
        if (DeviceStatusUtils.isLbEnabled(device)) {
            this.switchItems.add(new SwitchOption(13, R.drawable.switchs_ic_low_battery, R.string.switchs_low_battery, false, R.string.switchs_low_battery_tip));
        }
        if (DeviceStatusUtils.isFlEnabled(device)) {
            // Type 0 is the option that showSetting drives from setting.pushOpen.
            this.switchItems.add(new SwitchOption(0, R.drawable.switchs_ic_remove, R.string.switchs_remove, false, 0));
        }
        if (DeviceStatusUtils.isDlEnabled(device)) {
            this.switchItems.add(new SwitchOption(6, R.drawable.switchs_ic_battery, R.string.switchs_battery, false, R.string.switchs_battery_tip));
        }
        if (DeviceStatusUtils.isDsOne(device)) {
            this.switchItems.add(new SwitchOption(14, R.drawable.switchs_ic_voice_chime, R.string.switchs_voice_chime, false, 0));
        }
        if (DeviceStatusUtils.isWxEnabled(device)) {
            this.switchItems.add(new SwitchOption(3, R.drawable.switchs_ic_wechat, R.string.switchs_wechat, true, 0));
        }
        if (DeviceStatusUtils.isQqEnabled(device)) {
            this.switchItems.add(new SwitchOption(5, R.drawable.switchs_ic_qq, R.string.switchs_qq, true, 0));
        }
        if (DeviceStatusUtils.isHtEnabled(device)) {
            this.switchItems.add(new SwitchOption(7, R.drawable.switchs_ic_hht, R.string.switchs_ht, true, 0));
        }

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void showSwitches(List<DeviceSwitch> result) {
        // The refresh spinner is stopped whatever the result holds.
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
        // A null or empty result keeps the current states.
        if (result != null && !result.isEmpty()) {
            for (DeviceSwitch deviceSwitch : result) {
                applySwitchStatus(deviceSwitch);
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSetting(Setting setting) {
        this.setting = setting;
        if (setting != null) {
            for (SwitchOption switchOption : this.switchItems) {
                // The type-0 option mirrors the push setting rather than a device switch status.
                if (switchOption.type == 0) {
                    switchOption.enabled = setting.pushOpen;
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Switch states and settings for the current device are requested through both the load
        // and the find calls, in this order.
        mAction.loadSwitches(getApp().getCurrentDevice());
        mAction.findSwitches(getApp().getCurrentDevice());
        mAction.loadSetting(getApp().getCurrentDevice());
        mAction.findSetting(getApp().getCurrentDevice());


        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                // Sends the option list as the user left it, together with the last Setting
                // received (possibly null) and currentMode.
                SwitchsActivity.this.mAction.upSwitches(SwitchsActivity.this.getApp().getCurrentDevice(), SwitchsActivity.this.switchItems, SwitchsActivity.this.setting, currentMode);
            }
        });
        setTitleBarTitle(AppUtils.getStringWithFormat(getContext(), R.string.switchs_title_format, getApp().getCurrentDevice().nickname));


    }

    @Override
    public void showError(Throwable error) {
        showShortMessage(error.getMessage());
    }

    /**
     * Stays 1 until a type-10 status arrives through applySwitchStatus.
     */
    private int currentMode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.act_switchs;
    }
}
