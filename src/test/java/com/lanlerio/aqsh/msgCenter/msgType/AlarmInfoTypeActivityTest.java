package com.lanlerio.aqsh.msgCenter.msgType;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmInfoTypeActivityTest {
    @Test
    public void openedFromAVerificationCodePushItFetchesAndShowsTheCode() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        AppDriver.server().addAlarm(user.imei, "20000000", "482913");

        // as home opens it for push type 70
        Intent intent = Routers.resolve(AppDriver.app(), "SecurityGuard://device/alarmInfoType");
        intent.putExtra("PARAM", 9);
        intent.putExtra("PARAM2", true);
        intent.putExtra("PARAM3", user.did);
        Activity codes = driver.start(intent);

        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(codes).contains("482913"), 15000));
        assertTrue(AppDriver.screenText(codes).contains("Kid"));
    }
}
