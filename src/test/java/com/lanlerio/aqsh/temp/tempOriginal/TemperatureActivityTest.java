package com.lanlerio.aqsh.temp.tempOriginal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TemperatureActivityTest {
    /** The watch stores °C; after the switch to °F the same reading shows as 37.0 × 1.8 + 32 = 98.6. */
    @Test
    public void storedCelsiusShowsConvertedAfterTheSwitchToFahrenheit() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        AppDriver.server().putRecord(in.imei, "BodyTemp", Map.of("bt", "37.0", "create_time", now));
        Activity temps = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://temp"));
        assertTrue(AppDriver.waitFor(() -> shows(temps, "37.0°C"), 15000));

        AppDriver.click(temps, R.id.title_right_iv);
        Activity unit = driver.next();
        AppDriver.click(unit, R.id.act_temp_rb_f);
        assertTrue(AppDriver.waitFor(unit::isFinishing, 15000));
        shadowOf(temps).receiveResult(unit.getIntent(), shadowOf(unit).getResultCode(), shadowOf(unit).getResultIntent());
        assertTrue(AppDriver.waitFor(() -> shows(temps, "98.6°F"), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://temp"));
        assertTrue(AppDriver.waitFor(() -> shows(again, "98.6°F"), 15000));
        // the history that page fetched anew leaves the unit choice in place
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(again, "findBodyTempLog"), 15000));
        Activity third = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://temp"));
        assertTrue(AppDriver.waitFor(() -> shows(third, "98.6°F"), 15000));
    }

    /** Pulling up below the newest reading shows the older one under it. */
    @Test
    public void loadMoreShowsTheOlderReadings() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        AppDriver.server().putRecord(in.imei, "BodyTemp", Map.of("bt", "36.5", "create_time", "2024-05-01 10:00:00"));
        Activity temps = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://temp"));
        assertTrue(AppDriver.waitFor(() -> shows(temps, "36.5°C"), 15000));
        AppDriver.server().putRecord(in.imei, "BodyTemp", Map.of("bt", "36.8", "create_time", "2024-05-01 09:00:00"));
        ((SwipeToLoadLayout) temps.findViewById(R.id.refresh)).setLoadingMore(true);
        assertTrue(AppDriver.waitFor(() -> shows(temps, "36.8°C"), 15000));
    }

    private static boolean shows(Activity activity, String text) {
        AppDriver.advance(20);
        return ScreenHelp.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
