/*
 * Covers the remote recording cycle. OK sends command D58 to the watch, and the server is then
 * given a recording for that IMEI. A refresh lists it, and a tap downloads it to a local file
 * noted in the single Record row. A long press then hides it, so a later refresh shows the empty
 * view. Refreshes are started through setRefreshing(true) on the swipe layout.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.data.entity.Record;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoterecordAqshActivityTest {

    @Test
    public void watchRecordsOnCommandAndTheRecordingIsFetchedThenHidden() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity screen = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://remote/record"));
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        SwipeToLoadLayout refresh = screen.findViewById(R.id.refresh);

        AppDriver.click(screen, R.id.ok);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(signIn.imei, "com=D58"), 15000));
        // The bytes are compared only after download, so any content serves; they are encoded as
        // UTF-8 so the expected array is fixed.
        byte[] sound = "#!AMR\n recorded".getBytes("UTF-8");
        AppDriver.server().putWatchRecording(signIn.imei, sound);
        // The recording is put on the server only after the command, and this refresh makes the
        // list fetch it.
        refresh.setRefreshing(true);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1 && ScreenHelp.laidOut(list, 1), 15000));

        // a tap fetches the recording to play it
        list.getChildAt(0).performClick();
        // The download counts as done only when the single Record row has a localPath and a file
        // exists at that path.
        assertTrue(AppDriver.waitFor(() -> {
            Record record = new Select().from(Record.class).executeSingle();
            return record.localPath != null && new File(record.localPath).exists();
        }, 15000));
        // The downloaded file must hold exactly the bytes the server was given.
        assertArrayEquals(sound, Files.readAllBytes(new File(((Record) new Select().from(Record.class).executeSingle()).localPath).toPath()));

        // a long press hides it here; a refresh does not bring it back
        list.getChildAt(0).performLongClick();
        refresh.setRefreshing(true);
        // The wait's result is not asserted; advance(500) moves the clock on so work posted after
        // the refresh ends has run before the list is checked.
        AppDriver.waitFor(() -> !refresh.isRefreshing(), 15000);
        AppDriver.advance(500);
        assertTrue(list.getAdapter().getItemCount() == 0 && screen.findViewById(R.id.no_data).isShown());
    }
}
