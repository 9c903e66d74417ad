/*
 * Screen where the user enters a phone number for the current device and dials it. On submit it
 * trims the input and rejects empty or non-matching text with a toast. Otherwise it asks the
 * presenter to save the number for the device and opens the dialer at once. On creation it fills
 * the field with the number cached for the current device, if any.
 */
package com.lanlerio.aqsh.callPhone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.dawoodwatches.R;

@Router("device/callPhone")
public class CallPhoneActivity extends BaseActivity<CallPhoneView> implements CallPhoneContract, View.OnClickListener {
    private EditText phoneInput;

    @Override
    public String getTitleString() {
        return getString(R.string.main_home_call_phone);
    }

    @Override
    public CallPhoneView getAction() {
        // Returns a new presenter bound to this activity as its view.
        return new CallPhonePresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_call_phone_tv_submit) {
            String phone = phoneInput.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                showShortToast(R.string.no_empty);
                return;
            }
            // The pattern comes from a string resource, and String.matches requires the whole
            // trimmed input to match it, not just part of it.
            if (!TextUtils.isEmpty(phone) && !phone.matches(getString(R.string.reg_phone))) {
                showShortToast(R.string.error_format);
                return;
            }

            mAction.updateDevicePhone(getApp().getCurrentDevice(), phone);
            // Dialing starts right away and does not wait for the server update; only a successful
            // update writes the number to the cache.
            DeviceUtils.dialNumber(getContext(), phone);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneInput = (EditText) findViewById(R.id.act_call_phone_ed_phone);
        findViewById(R.id.act_call_phone_tv_submit).setOnClickListener(this);

        // Keyed by the current device's did, the same key the presenter writes on success; the
        // cursor is moved to the end of the prefilled text.
        String phone = HomeDataCache.getInstance().getText(getApp().getCurrentDevice().did);
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_call_phone;
    }
}
