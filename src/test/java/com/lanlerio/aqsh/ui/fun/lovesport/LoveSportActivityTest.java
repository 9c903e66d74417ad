/*
 * Seeds three "AiSport" records for the signed-in watch and opens the love-sport screen. It polls
 * the visible texts for the totals, then taps the second row of the sport-type list and checks
 * that the next screen lists only the runs. The expected totals come only from the seeded records,
 * so changing any record's numbers means updating the expected strings.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoveSportActivityTest {
    /** Two runs (type 2) and a rope skip (type 3): 95 minutes in all, 1 h 35 min. */
    @Test
    public void totalsAndTheRunsOfTheWatchAreShown() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        AppDriver.server().putRecord(in.imei, "AiSport", Map.of("type", "2", "duration", "30", "calory", "120",
                "heart_rate", "110", "run_distance", "3200", "date", "2026-03-01 07:00"));
        AppDriver.server().putRecord(in.imei, "AiSport", Map.of("type", "3", "duration", "20", "calory", "90",
                "heart_rate", "130", "number", "800", "date", "2026-03-02 07:00"));
        AppDriver.server().putRecord(in.imei, "AiSport", Map.of("type", "2", "duration", "45", "calory", "200",
                "heart_rate", "120", "run_distance", "5100", "date", "2026-03-03 07:00"));
        Activity sport = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://love_sport"));
        // The totals trace from the seeds: 30 + 20 + 45 = 95 minutes shows as "1" and "35"; 120 +
        // 90 + 200 = 410 kcal; and heart rates 110, 130 and 120 average to "120 bpm".
        assertTrue(AppDriver.waitFor(() -> {
            List<String> shown = ScreenHelp.texts(sport.getWindow().getDecorView());
            return shown.contains("1") && shown.contains("35") && shown.contains("410 kcal") && shown.contains("120 bpm");
        }, 15000));

        RecyclerView types = sport.findViewById(R.id.rv_sport_type);
        // Waits until ScreenHelp.laidOut reports four type rows, so that getChildAt(1) below finds
        // a view to click.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(types, 4), 15000));
        types.getChildAt(1).performClick();
        Activity runs = driver.next();
        RecyclerView list = runs.findViewById(R.id.swipe_target);
        // the two runs, newest first
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(list, 1) && list.getAdapter().getItemCount() == 2
                && ScreenHelp.texts(list.getChildAt(0)).contains("5100 m"), 15000));
    }
}
