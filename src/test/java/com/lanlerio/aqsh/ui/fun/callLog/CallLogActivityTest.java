/*
 * Stores 21 call records for the watch. The test checks that the call log shows a first page of 20
 * with the newest call on top, and that a pull-up load brings in the remaining one.
 */
package com.lanlerio.aqsh.ui.fun.callLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {

    @Test
    public void callsOfTheWatchShowNewestFirstAndEarlierOnesLoadOnPullUp() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        for (int i = 1; i <= 21; i++) {
            Map<String, Object> call = new LinkedHashMap<>();
            // i % 2 + 1 alternates the type: 2 for odd i and 1 for even i.
            call.put("type", i % 2 + 1);
            // Only the newest call (i = 21, at minute 21) has a name and a duration. Row 0 showing
            // Mum therefore proves the newest-first order.
            call.put("contact_name", i == 21 ? "Mum" : "");
            // %04d pads the index, so i = 7 gives "13800000007".
            call.put("tel", "1380000" + String.format("%04d", i));
            call.put("call_time", String.format("2024-05-01 10:%02d:00", i));
            // 75 seconds must show as "01:15", that is, two-digit minutes and two-digit seconds.
            call.put("call_sec", i == 21 ? 75 : 0);
            AppDriver.server().putRecord(signIn.imei, "CallLog", call);
        }
        Activity log = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://call_log"));
        RecyclerView list = log.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 20, 15000));
        TextView name = ScreenHelp.row(list, 0).findViewById(R.id.tv_call_name);
        TextView duration = ScreenHelp.row(list, 0).findViewById(R.id.tv_call_duration);
        assertEquals("Mum", name.getText().toString());
        assertEquals("01:15", duration.getText().toString());

        ((SwipeToLoadLayout) log.findViewById(R.id.refresh)).setLoadingMore(true);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 21, 15000));
    }
}
