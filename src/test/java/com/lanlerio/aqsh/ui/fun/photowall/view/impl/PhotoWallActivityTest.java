package com.lanlerio.aqsh.ui.fun.photowall.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

    @Test
    public void photosTakenByTheWatchListAndADeletedOneNoLongerLists() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "CM:1");
        AppDriver.server().putWatchPhoto(signIn.imei, jpeg(0xff336699));
        RecyclerView list = open(driver, 1);

        // take: the watch is told to take a photo; it puts one, and the wall shows it when opened again
        Activity wall = (Activity) list.getContext();
        AppDriver.click(wall, R.id.photo_wall_btn_capture);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(signIn.imei, "com=D75"), 15000));
        AppDriver.server().putWatchPhoto(signIn.imei, jpeg(0xff993366));
        list = open(driver, 2);

        // delete: a long press shows the delete button
        RecyclerView shown = list;
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(shown, 2), 15000));
        list.getChildAt(0).performLongClick();
        ScreenHelp.popup().findViewById(R.id.delete_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> shown.getAdapter().getItemCount() == 1, 15000));
        AppDriver.advance(1000);
        assertEquals(1, open(driver, 1).getAdapter().getItemCount());
    }

    /** A photo open when the screen turns does not stay as an empty dialog: a tap on it in the turned screen shows it once. */
    @Test
    public void anOpenPhotoShowsOnceAgainAfterTheScreenTurns() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "CM:1");
        AppDriver.server().putWatchPhoto(signIn.imei, jpeg(0xff336699));
        RecyclerView list = open(driver, 1);
        ScreenHelp.row(list, 0).performClick();
        AppDriver.idle();
        List<String> times = photoTimesShown();
        assertFalse(times.get(0).isEmpty());

        ((Activity) list.getContext()).recreate();
        AppDriver.idle();
        Activity turned = AppAdController.getActivityStack().peek();
        ScreenHelp.row(turned.findViewById(R.id.photo_wall_recycler_view), 0).performClick();
        AppDriver.idle();
        assertEquals(times, photoTimesShown());
    }

    /** The time line of each photo dialog on the screen. */
    private static List<String> photoTimesShown() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(dialog -> (TextView) dialog.findViewById(R.id.photo_detail_tv_time)).filter(Objects::nonNull)
                .map(view -> view.getText().toString()).collect(Collectors.toList());
    }

    /** The wall as the user opens it; waits for it to show count photos. */
    private static RecyclerView open(AppDriver driver, int count) {
        Activity wall = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/removeCamera"));
        RecyclerView list = wall.findViewById(R.id.photo_wall_recycler_view);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() >= count, 15000));
        return list;
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
