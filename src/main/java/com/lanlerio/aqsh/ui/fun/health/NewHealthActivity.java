/*
 * Host activity for the health screen on the "device/health" route. It places a single
 * NewHealthFragment (not from home) in its container, forwards refresh and date-query calls to it,
 * and holds a weight value that the fragment sets after loading health settings.
 */
package com.lanlerio.aqsh.ui.fun.health;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

import java.util.Date;

@Router("device/health")
public class NewHealthActivity extends BaseActivity {

    private NewHealthFragment healthFragment;

    /**
     * Stays 0 until the fragment's health-set load calls setWeight.
     */
    private int weight = 0;

    /**
     * Forwards to the fragment's blood-pressure query; a call made before onCreate creates the
     * fragment is ignored.
     */
    public void queryHealthData(String target, Date date){
        if(healthFragment != null){
            healthFragment.queryHealthOnDate(target,date);
        }
    }

    public int getWeight() {
        return weight;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zxResultActivtyByBase = true;

        // Passing false keeps the settings title bar out of the from-home branch of
        // updateSettingVisibility.
        healthFragment = NewHealthFragment.newInstance(false);

        toFragment(R.id.container, healthFragment, false);
    }

    /**
     * Reloads the weekly data and today's step data through the fragment's presenter.
     */
    public void refreshHealthData(){
        if(healthFragment != null) {
            healthFragment.refreshStepData();
        }
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_content;
    }

}
