/*
 * Routed screen that shows the device_act_qr_detail layout under the qr_reg_code title.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.bind;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

/**
 * BindDeviceAddFragment's detail button opens this screen through this route.
 */
@Router("device/qrCode")
public class QrDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.qr_reg_code);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_act_qr_detail;
    }
}
