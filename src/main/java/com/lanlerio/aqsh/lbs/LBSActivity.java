/*
 * Screen with one switch for the current device's LBS setting, driven by the LbsPresenter that
 * getAction creates. onCreate attaches the switch listener and then asks the presenter to load the
 * current value. The presenter reports values back through setLbsSwitchChecked, which moves the
 * switch without sending an update. Changes the user makes go to updateLbsSwitch.
 */
package com.lanlerio.aqsh.lbs;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;

/**
 * LBS开关
 */
@Router("device/LBS")
public class LBSActivity extends BaseActivity<LbsAction> implements LbsView, CompoundButton.OnCheckedChangeListener {

    private Switch lbsSwitch;

    // Set while the switch is changed from code, so the listener does not send an update
    private boolean ignoreCheckChange = false;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(!ignoreCheckChange){
            mAction.updateLbsSwitch(isChecked);
        }
    }

    @Override
    public void setLbsSwitchChecked(boolean b) {
        // The listener runs synchronously inside setChecked, so the flag must be raised before the
        // call and lowered after it.
        ignoreCheckChange = true;
        lbsSwitch.setChecked(b);
        ignoreCheckChange = false;
    }

    @Override
    public String getTitleString() {
        return getString(com.lanlerio.dawoodwatches.R.string.lbs_title);
    }

    @Override
    public int getLayoutId() {
        return com.lanlerio.dawoodwatches.R.layout.act_lbs_switch;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lbsSwitch = (Switch) findViewById(com.lanlerio.dawoodwatches.R.id.act_lbs_sw_change);
        lbsSwitch.setOnCheckedChangeListener(this);

        mAction.loadLbsSetting();

    }

    @Override
    public LbsAction getAction() {
        return new LbsPresenter(this);
    }
}
