/*
 * Lets the user switch a device's temperature format between Celsius (0) and Fahrenheit (1) with a
 * radio group. onCreate builds a TempEntry from the intent's "param" extra (default 0) and the
 * current device and user, then checks the matching button. A user's check change sets the entry's
 * format and hands the entry to the action to save. On success the action calls finishActivity,
 * which shows a toast and returns the new format in "param" with RESULT_OK.
 */
package com.lanlerio.aqsh.temp.tempChange;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;

@Router(value = {"tempFormat"}, intParams = "param")
public class TemperatureFormatChangeActivity extends BaseActivity<TempFormatChangeAction> implements RadioGroup.OnCheckedChangeListener, TempFormatChangeView {

    private RadioGroup formatGroup;
    private TempEntry tempEntry;
    // True while showCurrentFormat checks a button in code, so that programmatic selection is not
    // saved as if the user had chosen it.
    private boolean ignoreCheckChange = false;

    @Override
    public String getTitleString() {
        return getString(R.string.temp_new_temp_unit);
    }

    @Override
    protected void initViews() {
        super.initViews();
        formatGroup = findViewById(R.id.act_temp_rg);
        formatGroup.setOnCheckedChangeListener(this);
    }

    private void loadEntryFromIntent() {
        Intent intent = getIntent();
        // A missing extra gives 0, which shows Celsius.
        int tempFormat = intent.getIntExtra("param", 0);
        //创建实体
        tempEntry = new TempEntry();
        tempEntry.did = getApp().getCurrentDevice().did;
        tempEntry.flag = 2;
        tempEntry.userId = getApp().getCurrentUser().userId;
        tempEntry.tempFormat = tempFormat;
    }

    private void showCurrentFormat() {
        ignoreCheckChange = true;
        // Only 1 selects Fahrenheit; 0 and any other value select Celsius.
        if (tempEntry.tempFormat == 1) {
            formatGroup.check(R.id.act_temp_rb_f);
        }
        else{
            formatGroup.check(R.id.act_temp_rb_c);
        }
        ignoreCheckChange = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_temp_format_change;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips the check made by showCurrentFormat; only later user changes reach the save path.
        if (ignoreCheckChange) return;
        switch (checkedId) {
            case R.id.act_temp_rb_c:
                //变为摄氏
                tempEntry.tempFormat = 0;
                mAction.saveTempFormat(tempEntry);
                break;

            case R.id.act_temp_rb_f:
                //变为华氏
                tempEntry.tempFormat = 1;
                mAction.saveTempFormat(tempEntry);
                break;

            default:
                break;
        }
    }

    @Override
    public void finishActivity(int newFormat) {
        // The same intent is returned with "param" replaced by the new format, so the caller reads
        // the format from the result data.
        ToastUtils.obtain().setMessage(getString(R.string.temp_new_temp_unit_modify)).setDuration(Toast.LENGTH_SHORT).show();
        Intent intent = getIntent();
        intent.putExtra("param", newFormat);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showCurrentFormat reads tempEntry, so loadEntryFromIntent has to run first.
        this.loadEntryFromIntent();
        this.showCurrentFormat();
    }

    @Override
    public TempFormatChangeAction getAction() {
        return new TempFormatChangeActionImpl(this);
    }
}
