/*
 * Confirmation screen shown after registration. It sets the login status to -1001, as the sign-up
 * screen does, and offers two exits, each of which finishes this activity first: one opens the
 * device/bind route, the other opens the login route.
 */
package com.lanlerio.aqsh.ui.fun.register;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

@Router("account/signUpSuccess")
public class SignUpSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AQSHApplication.getInstance().setLoginStatus(-1001);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                LogHelper.info("---------开始绑定设备---------");
                // PARAM is sent as the string "102" and PARAM3 as true.
                open(AppUriBuilder.create()
                        .setPath("device/bind")
                        .addParam("PARAM", String.valueOf(102))
                        .addParam("PARAM3", Boolean.TRUE)
                        .build());
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                open("SecurityGuard://login");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_act_sign_up_success;
    }
}
