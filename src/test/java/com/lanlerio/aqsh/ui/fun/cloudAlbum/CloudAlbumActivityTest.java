/*
 * Checks that a photo the server holds for the signed-in watch shows in the cloud album and on the
 * photo wall, and that the album viewer saves it as a JPEG into the shared DCIM folder. One test
 * walks the combined screen, the detail viewer and then the album-only screen in turn, reusing one
 * driver and one server record. jpeg builds the image bytes the server hands out.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CloudAlbumActivityTest {

    @Test
    public void albumAndPhotoWallListTheWatchPhotoWhichIsSavedFromTheViewer() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "CM:1");
        AppDriver.server().putWatchPhoto(signIn.imei, jpeg());

        // a watch with a camera: album and photo wall side by side
        Activity both = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://cloud_album_and_photowall"));
        RecyclerView wall = both.findViewById(R.id.photo_wall_recycler_view);
        assertTrue(AppDriver.waitFor(() -> wall.getAdapter().getItemCount() == 1, 15000));
        RecyclerView album = both.findViewById(R.id.rv);
        // laidOut is awaited as well because the next step clicks the first child view. That view
        // does not exist until the list has laid out a row.
        assertTrue(AppDriver.waitFor(() -> album.getAdapter().getItemCount() == 1 && ScreenHelp.laidOut(album, 1), 15000));

        // the viewer saves the picture to the phone's album
        album.getChildAt(0).findViewById(R.id.iv).performClick();
        Activity detail = driver.next();
        assertTrue(detail instanceof CloudAlbumDetailActivity);
        AppDriver.click(detail, R.id.tv_right);
        AppDriver.click(detail, R.id.tv_save);
        // Only names ending in .jpg are counted. Exactly one such file means the viewer wrote one
        // image, and its non-zero length means bytes were written.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // a watch without one: the album alone
        Activity alone = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://cloud_album"));
        RecyclerView list = alone.findViewById(R.id.rv);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 15000));
    }

    /**
     * Encodes a 40 by 30 bitmap filled with one colour as JPEG at quality 90. This gives a small
     * but real image that the album can decode and the viewer can save.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
