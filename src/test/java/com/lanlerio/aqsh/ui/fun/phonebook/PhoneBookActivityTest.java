package com.lanlerio.aqsh.ui.fun.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookActivityTest {

    @Test
    public void contactIsAddedWithAvatarEditedAndDeleted() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "TB:3");
        Activity book = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/phoneBook"));
        RecyclerView list = book.findViewById(R.id.recycler_view);

        // add, with a photo picked from the gallery
        AppDriver.click(book, R.id.btn_ok);
        Activity edit = driver.next();
        AppDriver.click(edit, R.id.btn_edit);
        Dialogs.clickText(edit.getString(R.string.apply_pike));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        AppDriver.type(edit, R.id.et_name, "Grandma");
        AppDriver.type(edit, R.id.et_phone, "13800000000");
        AppDriver.click(edit, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(edit::isFinishing, 15000));
        List<Map<String, Object>> entries = AppDriver.server().records(signIn.imei, "TelbookX");
        assertEquals(1, entries.size());
        assertEquals("Grandma", entries.get(0).get("name"));
        assertEquals("13800000000", entries.get(0).get("tel"));
        assertNotNull(entries.get(0).get("path"));
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 15000));

        // edit its number
        Activity change = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/editPhoneBook")
                .putExtra("PARAM", Integer.parseInt(String.valueOf(entries.get(0).get("snum")))));
        TextView name = change.findViewById(R.id.et_name);
        assertTrue(AppDriver.waitFor(() -> "Grandma".contentEquals(name.getText()), 15000));
        AppDriver.type(change, R.id.et_phone, "13900000000");
        AppDriver.click(change, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(change::isFinishing, 15000));
        entries = AppDriver.server().records(signIn.imei, "TelbookX");
        assertEquals(1, entries.size());
        assertEquals("13900000000", entries.get(0).get("tel"));

        // delete it from the list
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit).performClick();
        Dialogs.clickText(book.getString(R.string.phone_book_delete));
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 0, 15000));
        assertTrue(AppDriver.server().records(signIn.imei, "TelbookX").isEmpty());
    }

    @Test
    public void entryWithoutNameOrNumberIsRefused() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity edit = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/editPhoneBook"));
        AppDriver.type(edit, R.id.et_name, "");
        AppDriver.type(edit, R.id.et_phone, "13800000000");
        AppDriver.click(edit, R.id.btn_ok);
        assertTrue(Dialogs.texts().contains(edit.getString(R.string.phone_name_format_error)));
        AppDriver.type(edit, R.id.et_name, "Grandpa");
        AppDriver.type(edit, R.id.et_phone, "");
        AppDriver.click(edit, R.id.btn_ok);
        assertTrue(Dialogs.texts().contains(edit.getString(R.string.temp_new_temp_phone_num)));
        AppDriver.advance(1000);
        assertTrue(AppDriver.server().records(signIn.imei, "Command").isEmpty());
        assertFalse(edit.isFinishing());

        // with both, the numbers go to the watch and to the server's phone book
        AppDriver.type(edit, R.id.et_phone, "13800000001");
        AppDriver.click(edit, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(edit::isFinishing, 15000));
        assertTrue(String.valueOf(AppDriver.server().records(signIn.imei, "Command").get(0).get("cmd")).contains("13800000001"));
        assertEquals("Grandpa", AppDriver.server().records(signIn.imei, "TelbookInfo").get(0).get("name1"));
    }

    /** Contacts allowed in the system dialog: the contact picker opens. */
    @Test
    public void grantedContactsOpenThePicker() {
        AppDriver driver = new AppDriver();
        driver.signIn();
        Activity edit = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/editPhoneBook"));
        AppDriver.click(edit, R.id.btn_pick);
        assertEquals(16, shadowOf(edit).getLastRequestedPermission().requestCode);
        shadowOf(edit).getNextStartedActivityForResult(); // the system dialog
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        edit.onRequestPermissionsResult(16, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick == null ? null : pick.intent.getAction());
    }

    private static File photo() throws Exception {
        File file = new File(AppDriver.app().getCacheDir(), "grandma.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
