/*
 * Screen for choosing a time zone. It hands the list, the summer-season switch and the save action
 * to a TimeZonePresenter, and shows the summer-season row only when the current device supports
 * it.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.presenter.TimeZonePresenter;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.view.timezone.VoiceActionPresenter;
import com.lanlerio.aqsh.view.timezone.VoiceSwitchView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router("setting/timezone")
public class TimeZoneSelectionActivity extends BaseActivity<VoiceActionPresenter> implements VoiceSwitchView, View.OnClickListener {

    private Button confirmButton;
    private RecyclerView recyclerView;
    SwitchCompat summerSeasonSwitch;


    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public VoiceActionPresenter getAction() {
        // Builds a new TimeZonePresenter bound to this view on every call. The click handler below
        // calls it through mAction.
        return new TimeZonePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The lookup runs for every device, even when the summer-season row stays hidden, so
        // getSwitch never returns an unset field once initViews has run.
        summerSeasonSwitch = (SwitchCompat) findViewById(R.id.time_zone_summer_season_check);
        recyclerView = findViewById(R.id.act_timezone_rv_list);
        confirmButton = findViewById(R.id.act_timezone_select_btn_confirm);
        confirmButton.setOnClickListener(this);

        // the summer season row is shown only for devices that support it
        boolean summerSeasonSupported = DeviceStatusUtils.isSummerSeasonSupported(getApp().getCurrentDevice());
        // The row is only made visible here and never hidden in code, so on devices without
        // support it keeps the visibility set in the layout.
        if (summerSeasonSupported) {
            findViewById(R.id.ll_summer_season).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SwitchCompat getSwitch() {
        return summerSeasonSwitch;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener, and saving is left entirely to
        // the presenter.
        if (v.getId() == R.id.act_timezone_select_btn_confirm) {
            mAction.onSaveClicked();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from getTitleResId rather than a constant, so changing the string
        // resource there changes the title bar.
        setTitleBarTitle(getTitleResId());

    }

    public int getTitleResId(){
        return R.string.timezone_selection;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_time_zone_selection;
    }
}
