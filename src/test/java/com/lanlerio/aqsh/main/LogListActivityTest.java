/*
 * Opens the log viewer from the login screen's test panel and checks a log the app wrote. A
 * preference turns the panel on, "see log" lists the files in the log directory, and tapping the
 * first file opens it. The shown text must contain a line the app logs and the file's full path.
 */
package com.lanlerio.aqsh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest {
    @Test
    public void logsTheAppWroteAreListedAndShown() {
        // The flag is written before LoginActivity starts, because the test expects the login
        // screen to show ll_test_view right after creation.
        PreferenceStore.getInstance(AppDriver.app()).putBoolean2("SHOW_TEST_SERVER4", true);
        AppDriver driver = new AppDriver();
        Activity login = driver.start(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_test_view).getVisibility());

        AppDriver.click(login, R.id.tv_see_log);
        Activity list = driver.next();
        assertTrue(list instanceof LogListActivity);
        RecyclerView files = list.findViewById(R.id.rv);
        assertTrue("the app's log directory " + AppUtils.defaultName + " has a log", files.getAdapter().getItemCount() > 0);
        View first = files.getLayoutManager().findViewByPosition(0);
        String name = ((TextView) first.findViewById(R.id.label)).getText().toString();

        first.performClick();
        Activity log = driver.next();
        assertTrue(log instanceof LogActivity);
        TextView content = log.findViewById(R.id.tv_log);
        // The clock advances 500 ms so work the log screen schedules in that span runs, and then
        // the test waits for the file's text.
        AppDriver.advance(500);
        assertTrue(AppDriver.waitFor(() -> content.getText().toString().contains("K,onlyJf:"), 15000));
        // The shown text includes AppUtils.defaultName plus the listed name, so the screen opened
        // the same file the row named.
        assertTrue(content.getText().toString().contains(AppUtils.defaultName + name));
    }
}
