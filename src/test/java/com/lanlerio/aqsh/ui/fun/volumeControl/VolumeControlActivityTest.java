/*
 * Drives the volume screen, opened by route, and checks that a tapped level becomes the checked
 * row only once the watch accepts the command. A tap while the watch is offline must leave the old
 * row checked. After the online tap, the screen is opened a second time to prove the level was
 * stored and not only redrawn. Both open and checked assume exactly four level rows.
 */
package com.lanlerio.aqsh.ui.fun.volumeControl;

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

@RunWith(RobolectricTestRunner.class)
public class VolumeControlActivityTest {

    @Test
    public void levelIsSentAndKeptOnlyWhenTheWatchTakesIt() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "VC:2");
        RecyclerView levels = open(driver);
        assertTrue(checked(levels, 1));

        // an offline watch does not take it: the level stays
        AppDriver.server().setOnline(signIn.imei, false);
        levels.getChildAt(3).performClick();
        // A UdpCache record proves the request reached the server even though the watch was
        // offline. The 500 ms advance that follows lets any late reply settle before the rows are
        // read again.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "UdpCache").isEmpty(), 15000));
        AppDriver.advance(500);
        assertTrue(checked(levels, 1));

        // online: High goes to the watch and is shown the next time too
        AppDriver.server().setOnline(signIn.imei, true);
        levels.getChildAt(3).performClick();
        assertTrue(AppDriver.waitFor(() -> checked(levels, 3), 15000));
        // Row index 3 goes out as param1=4, one above its zero-based position.
        assertTrue(ScreenHelp.commandSent(signIn.imei, "com=VC&param1=4"));
        assertTrue(checked(open(driver), 3));
    }

    private static RecyclerView open(AppDriver driver) {
        Activity volume = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://volumeControl"));
        RecyclerView levels = volume.findViewById(R.id.rv_volume);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(levels, 4), 15000));
        return levels;
    }

    /** Whether the check shows on that row only. */
    private static boolean checked(RecyclerView levels, int row) {
        // Advancing 20 ms first lets pending layout or adapter updates land before the icons are
        // read.
        AppDriver.advance(20);
        for (int i = 0; i < 4; i++) {
            // A row fails if its icon shows when it is not the chosen row, or hides when it is, so
            // exactly one check may be visible.
            if (levels.getChildAt(i).findViewById(R.id.iv_volume).isShown() != (i == row)) {
                return false;
            }
        }
        return true;
    }
}
