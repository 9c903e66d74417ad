/*
 * Selects the power-saving mode on the work-mode screen and checks what reaches the server. The
 * server must hold a SetInfo record with upinterval 3600, and the newest Command must be D1
 * carrying param1=3600. The screen's first state comes from the new watch's stored interval, so
 * the test waits for tv_normal before changing anything.
 */
package com.lanlerio.aqsh.workmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WorkModeActivityTest {

    @Test
    public void powerSavingModeGoesToTheWatchAndIsKept() {
        AppDriver driver = new AppDriver();
        String watch = driver.signIn().imei;
        Activity mode = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/workmode"));
        // a new watch reports at the normal interval (600 s)
        assertTrue(AppDriver.waitFor(() -> mode.findViewById(R.id.tv_normal).isSelected(), 15000));

        AppDriver.click(mode, R.id.layout_saving);
        assertTrue(mode.findViewById(R.id.tv_saving).isSelected());
        AppDriver.click(mode, R.id.btn_ok);
        // Only the first SetInfo record is read, and the wait passes once its upinterval is the
        // string 3600.
        assertTrue(AppDriver.waitFor(() -> "3600".equals(AppDriver.server().records(watch, "SetInfo").get(0).get("upinterval")), 15000));
        List<Map<String, Object>> commands = AppDriver.server().records(watch, "Command");
        // Only the newest Command record is checked, so any commands sent before the save do not
        // affect the result.
        assertEquals("D1", commands.get(commands.size() - 1).get("com"));
        assertTrue(String.valueOf(commands.get(commands.size() - 1).get("cmd")).contains("param1=3600"));
    }
}
