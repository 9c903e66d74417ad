/*
 * Lists temperature settings for the current device and lets the user pick the display unit in
 * place. The unit arrives in the launching intent's "param" extra, and radio changes update it and
 * save it through the presenter. finish always returns the unit under "param" with RESULT_OK. Rows
 * for timer measurement and exception alarm appear only when the device reports those features.
 * Auto-measure values come from the presenter's fetchSettings and are forwarded to, and read back
 * from, the tempAutoMeasure screen.
 */
package com.lanlerio.aqsh.temp.tempSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router(value = "tempSetting", intParams = "param")
public class TempSettingActivity extends BaseRefreshActivity<TempSettingAction> implements TempSettingView, RadioGroup.OnCheckedChangeListener {

    /**
     * Matched in onActivityResult to read back the auto-measure values.
     */
    private final int REQUEST_AUTO_MEASURE = 100;

    /**
     * Item type codes stored in SettingItem2.type; the adapter and the click handler tell rows
     * apart by them.
     */
    private final int ITEM_AUTO_MEASURE = 1;
    private final int ITEM_TIMER_MEASURE = 2;
    private final int ITEM_EXCEPTION_ALARM = 3;
    private final int ITEM_TEMP_UNIT = 4;

    /**
     * Set by showSettings, including its 0,0 failure calls, and required before the auto-measure
     * screen can open.
     */
    private boolean settingsLoaded = false;
    private int autoMeasureOpen;
    private int autoMeasureHours;
    private int tempUnit;
    private List<SettingItem2> settingItems = new ArrayList<>();

    private void readTempUnit() {
        // A missing extra gives 0, which selects the act_temp_rb_c button.
        tempUnit = getIntent().getIntExtra("param", 0);
    }

    /**
     * Row order is fixed as auto measure, optional timer, optional alarm, then unit, and
     * performAction redraws once the list is filled.
     */
    private void initSettingItems() {
        Device device = getApp().getCurrentDevice();

        settingItems.add(new SettingItem2(ITEM_AUTO_MEASURE, R.string.temp_new_auto_measure));
        if (DeviceStatusUtils.isTmEnabled(device)) {
            settingItems.add(new SettingItem2(ITEM_TIMER_MEASURE, R.string.temp_new_temp_setting_timer_measure));
        }
        if (DeviceStatusUtils.isBwEnabled(device)) {
            settingItems.add(new SettingItem2(ITEM_EXCEPTION_ALARM, R.string.temp_new_temp_exception_alarm));
        }
        settingItems.add(new SettingItem2(ITEM_TEMP_UNIT, R.string.temp_new_temp_temp_unit));

        performAction();
    }

    @Override
    public TempSettingAction getAction() {
        return new TempSettingPresenter(this);
    }

    @Override
    public void finish() {
        // Every finish, including leaving with back, hands the current unit back under "param"
        // with RESULT_OK, so the caller sees the change without a separate result.
        Intent intent = getIntent();
        intent.putExtra("param", tempUnit);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public String getTitleString() {
        return getString(R.string.setting);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        BaseQuickAdapter<SettingItem2, BaseViewHolder> adapter = new BaseQuickAdapter<SettingItem2, BaseViewHolder>(R.layout.recycler_item_temp_setting, settingItems) {
            @Override
            protected void m(BaseViewHolder helper, SettingItem2 item) {

                // 0 picks the Celsius button and any other value picks the Fahrenheit one.
                int checkedId = tempUnit == 0 ? R.id.act_temp_rb_c : R.id.act_temp_rb_f;

                // The arrow and the radio group get opposite conditions on ITEM_TEMP_UNIT, and
                // this activity is handed to the group.
                helper.c(R.id.temp_item_tv_name).x(R.id.temp_item_tv_name, getString(item.titleRes))
                        .z(R.id.temp_item_iv_arrow, item.type != ITEM_TEMP_UNIT)
                        .z(R.id.temp_item_rg, item.type == ITEM_TEMP_UNIT)
                        .n(R.id.temp_item_rg, checkedId)
                        .r(R.id.temp_item_rg, TempSettingActivity.this);
            }
        };

        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the name view are consumed; anything else returns false.
                if (view.getId() == R.id.temp_item_tv_name) {
                    // Guards against a position outside the list, such as -1 for a row no longer
                    // attached.
                    if (position >= 0 && position < settingItems.size()) {
                        switch (settingItems.get(position).type) {
                            case ITEM_AUTO_MEASURE:
                                // Until showSettings has run there are no values to pass, so a
                                // failure toast is shown instead.
                                if (settingsLoaded) {
                                    openForResult(AppUriBuilder.create().setPath("tempAutoMeasure")
                                            .addParam("param", autoMeasureOpen)
                                            .addParam("param2", autoMeasureHours)
                                            .build(), REQUEST_AUTO_MEASURE);
                                } else {
                                    showShortToast(R.string.failed);
                                }
                                break;
                            case ITEM_TIMER_MEASURE:
                                open("SecurityGuard://tempTimer");
                                break;
                            case ITEM_EXCEPTION_ALARM:
                                // The alarm screen receives the current unit.
                                open(AppUriBuilder.create().setPath("tempExceptionAlarm").addParam("param", tempUnit).build());
                                break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        return adapter;
    }

    @Override
    public void showSettings(int autoMeasureOpen, int autoMeasureHour) {
        // Failure paths also arrive here with 0,0, so the flag means a reply came back, not that
        // it succeeded.
        this.settingsLoaded = true;
        this.autoMeasureOpen = autoMeasureOpen;
        this.autoMeasureHours = autoMeasureHour;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTO_MEASURE
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // Missing extras keep the previous values, so the next open of the screen passes what
            // it returned.
            autoMeasureOpen = data.getIntExtra("param", autoMeasureOpen);
            autoMeasureHours = data.getIntExtra("param2", autoMeasureHours);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The field is updated before saving so that finish returns the new unit even if the save
        // has not completed; other ids are ignored.
        switch (checkedId) {
            case R.id.act_temp_rb_c:
                tempUnit = 0;
                mAction.saveTempUnit(0);
                break;
            case R.id.act_temp_rb_f:
                tempUnit = 1;
                mAction.saveTempUnit(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The unit must be read before the rows are built and drawn so the radio group starts on
        // it; settings are fetched last and only fill fields.
        readTempUnit();
        initSettingItems();
        mAction.fetchSettings();

    }
}
