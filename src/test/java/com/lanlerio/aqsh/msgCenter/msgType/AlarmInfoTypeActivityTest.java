/*
 * Opens AlarmInfoTypeActivity straight through the router and checks what it lists from the fake
 * server. Both tests pass the same three extras: PARAM 9, PARAM2 true, and the watch's did as
 * PARAM3. The first test needs a single alarm's content to appear on screen together with the text
 * Kid. The second needs the adapter to end up holding 45 alarms plus one DevPasswordVcode record,
 * which happens only after the screen has loaded the records beyond its first page.
 */
package com.lanlerio.aqsh.msgCenter.msgType;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmInfoTypeActivityTest {
    @Test
    public void openedFromAVerificationCodePushItFetchesAndShowsTheCode() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        // The alarm's content is the text the screen must show; its type string is the same one
        // the second test uses for its 45 codes.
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

    /** 45 codes and a watch password: the first page of 40, the password, then the 5 older codes. */
    @Test
    public void codesOlderThanTheFirstPageLoadAfterTheWatchPasswords() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn("g36", "DM:1");
        AppDriver.server().putRecord(user.imei, "DevPasswordVcode", Map.of("ctime", "2024-05-01 10:00:00", "content", "Password 2580"));
        for (int i = 0; i < 45; i++) {
            AppDriver.server().addAlarm(user.imei, "20000000", "code" + i);
        }

        Intent intent = Routers.resolve(AppDriver.app(), "SecurityGuard://device/alarmInfoType");
        intent.putExtra("PARAM", 9);
        intent.putExtra("PARAM2", true);
        intent.putExtra("PARAM3", user.did);
        Activity codes = driver.start(intent);

        RecyclerView list = codes.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Each poll advances the clock by 20 through AppDriver.advance so that later pages and
        // posted work can run; 46 is 45 alarms plus the one password record.
        assertTrue(AppDriver.waitFor(() -> {
            AppDriver.advance(20);
            return adapter.getData().size() == 46;
        }, 15000));
    }
}
