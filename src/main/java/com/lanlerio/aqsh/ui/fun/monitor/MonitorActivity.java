/*
 * Screen for setting the phone number the current device uses for voice listening. initViews fills
 * the field with centerNumber from the cached Setting of the current device. On submit the trimmed
 * number is validated, turned into a command string by CommandUrls.buildCommandD18 together with
 * the device id, and handed to the presenter. The presenter only transmits that string and reports
 * the outcome.
 */
package com.lanlerio.aqsh.ui.fun.monitor;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;

import app.command.CommandUrls;

@Router("device/monitor")
public class MonitorActivity extends BaseActivity<MonitorAction> implements MonitorView, View.OnClickListener {

    private EditText phoneEdit;

    @Override
    public String getTitleString() {
        return getString(R.string.setting_voice_listener);
    }

    @Override
    public MonitorAction getAction() {
        return new MonitorPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_call_phone;
    }

    @Override
    protected void initViews() {
        super.initViews();

        phoneEdit = findViewById(R.id.act_call_phone_ed_phone);
        phoneEdit.setHint(R.string.monitor_phone_tip);
        TextView okBtn = findViewById(R.id.act_call_phone_tv_submit);
        okBtn.setText(R.string.btn_ok_monitor);
        okBtn.setOnClickListener(this);

        HomeDataCache dataCache = HomeDataCache.getInstance();
        // The setting is read from the in-memory HomeDataCache, looked up by the current device's
        // did.
        Setting setting = dataCache.getSetting(getApp().getCurrentDevice().did);
        phoneEdit.setText(setting.centerNumber);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_call_phone_tv_submit) {
            // The emptiness check comes before the format check, so blank input shows no_empty
            // rather than error_format. Either error stops the submit.
            String phoneStr = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phoneStr)) {
                phoneEdit.setError(getContext().getString(R.string.no_empty));
                return;
            } else if (!StringHelper.isValidPhoneNumber(phoneStr)) {
                phoneEdit.setError(getContext().getString(R.string.error_format));
                return;
            } else {
                phoneEdit.setError(null);
            }
            // The full command is built here, so the presenter needs no knowledge of the number or
            // the device.
            String cmd = CommandUrls.buildCommandD18(getApp().getCurrentDevice().did, phoneStr);
            mAction.setVoiceListener(cmd);
        }
    }
}
