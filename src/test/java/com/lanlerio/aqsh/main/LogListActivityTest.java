package com.lanlerio.aqsh.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest {
    @Test
    public void logsTheAppWroteAreListedAndShown() {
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
        AppDriver.advance(500);
        assertTrue(AppDriver.waitFor(() -> content.getText().toString().contains("K,onlyJf:"), 15000));
        assertTrue(content.getText().toString().contains(AppUtils.defaultName + name));
    }

    @Test
    public void aLogIsOpenedInAnotherAppThroughAContentUri() throws Exception {
        // as Android does for an app that targets N or later (Robolectric does not): a file:// uri leaving the app throws
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            PreferenceStore.getInstance(AppDriver.app()).putBoolean2("SHOW_TEST_SERVER4", true);
            AppDriver driver = new AppDriver();
            Activity list = driver.start(new Intent(AppDriver.app(), LogListActivity.class).putExtra("type", 3));
            ((RecyclerView) list.findViewById(R.id.rv)).getLayoutManager().findViewByPosition(0).performClick();
            Activity log = driver.next();
            File file = new File(log.getIntent().getStringExtra("path"));

            AppDriver.click(log, R.id.lib_tv_right);
            Intent view = shadowOf(AppDriver.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri uri = view.getData();
            assertEquals("content", uri.getScheme());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            byte[] shown;
            try (InputStream in = AppDriver.app().getContentResolver().openInputStream(uri)) {
                shown = in.readAllBytes();
            }
            // the log may grow meanwhile: what the other app reads is the file as it was
            assertTrue(shown.length > 0);
            assertArrayEquals(shown, Arrays.copyOf(Files.readAllBytes(file.toPath()), shown.length));
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
    }
}
