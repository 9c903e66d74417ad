/*
 * Drives the screen-saver editor: a gallery picture and a line of words are chosen, saved to the
 * server as one "Pingbao" record with a non-zero size, and then deleted after a confirmation. The
 * screen's change and add views show which state it is in after each step. picture() writes the
 * JPEG that answers the gallery pick.
 */
package com.lanlerio.aqsh.ui.fun.screensaver.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetPbActivityTest {

    @Test
    public void pictureWithWordsIsUploadedThenDeleted() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity pb = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://set/pb"));

        // a picture from the gallery, with words on it
        AppDriver.click(pb, R.id.ll_choose_pic);
        // Robolectric opens no gallery, so the pick intent is answered by hand with a file Uri to
        // picture()'s JPEG.
        Intent pick = shadowOf(pb).getNextStartedActivityForResult().intent;
        shadowOf(pb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        AppDriver.click(pb, R.id.tv_content);
        // Clicking tv_content opens a dialog, and getLatestDialog finds that dialog to type the
        // words into.
        TextView words = ShadowDialog.getLatestDialog().findViewById(R.id.et_pb_content);
        words.setText("Good night");
        // Confirming the dialog must copy the words back into tv_content.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure_pb_content).performClick();
        assertEquals("Good night", ((TextView) pb.findViewById(R.id.tv_content)).getText().toString());

        // saved: the stand-in keeps the file and lists it back
        AppDriver.click(pb, R.id.tv_pb_save);
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Pingbao").size() == 1, 15000));
        List<Map<String, Object>> kept = AppDriver.server().records(signIn.imei, "Pingbao");
        // A size above 0 shows that the picture's bytes were kept, not just the record.
        assertTrue(((Number) kept.get(0).get("size")).intValue() > 0);
        // The screen switches to tv_change_pb only after the save has finished.
        assertTrue(AppDriver.waitFor(() -> pb.findViewById(R.id.tv_change_pb).isShown(), 15000));

        // deleted after the question
        AppDriver.click(pb, R.id.title_right_iv);
        // The delete is asked about first, and only the ok choice carries it out.
        Dialogs.clickText(pb.getString(R.string.ok));
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Pingbao").isEmpty(), 15000));
        // With the picture gone, the screen returns to rl_add_pb.
        assertTrue(AppDriver.waitFor(() -> pb.findViewById(R.id.rl_add_pb).isShown(), 15000));
    }

    /**
     * Writes a 300x300 solid JPEG at quality 90 into the cache directory, replacing any earlier
     * file, and returns it.
     */
    private static File picture() throws Exception {
        File file = new File(AppDriver.app().getCacheDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3399cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
