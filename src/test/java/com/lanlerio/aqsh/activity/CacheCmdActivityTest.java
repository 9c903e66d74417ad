/*
 * Checks that a command aimed at an offline watch is kept by the server and shown as pending. The
 * watch is marked offline and the remote record screen's OK sends the command. The server's
 * UdpCache records for that IMEI must then become non-empty. After that, the pending list screen
 * must show one row whose first text is the remote record string and whose second text is not
 * empty.
 */
package com.lanlerio.aqsh.activity;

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

@RunWith(RobolectricTestRunner.class)
public class CacheCmdActivityTest {

    @Test
    public void commandForAnOfflineWatchIsListedAsPending() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        AppDriver.server().setOnline(signIn.imei, false);
        Activity record = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://remote/record"));
        AppDriver.click(record, R.id.ok);
        // The pending screen is opened only after the server holds the cached command, so its
        // first load already includes it.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "UdpCache").isEmpty(), 15000));

        Activity pending = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://cachecmd"));
        RecyclerView list = pending.findViewById(R.id.rv_cache_cmd);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1 && ScreenHelp.laidOut(list, 1), 15000));
        List<String> row = ScreenHelp.texts(list.getChildAt(0));
        // The row's text list goes into the failure message; its second entry is checked only for
        // being non-empty.
        assertTrue(row.toString(), row.get(0).equals(pending.getString(R.string.remote_record)) && !row.get(1).isEmpty());
    }
}
