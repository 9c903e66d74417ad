/*
 * Starts home from the sign-in and opens Me entry 3. That entry shows a DeviceQrCodeFragment
 * dialog on the home activity rather than a new activity, so the fragment is looked up there. The
 * expected texts are built from the same format strings with the sign-in's did and imei.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceQrCodeFragmentTest {

    /** B11: Me › Watch info shows the watch id and the registration code the server keeps, as text and QR code. */
    @Test
    public void showsTheRegistrationCode() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        Activity home = driver.start(signIn.home);
        HomeScreens.meEntry(driver, home, 3);
        // findFirst().get() throws if the entry did not attach the fragment.
        DeviceQrCodeFragment dialog = (DeviceQrCodeFragment) ((FragmentActivity) home).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof DeviceQrCodeFragment).findFirst().get();
        View view = dialog.getView();
        TextView code = view.findViewById(R.id.tv_content);
        // The wait's result is not asserted. A timeout shows up as the code-text assertion
        // failing.
        AppDriver.waitFor(() -> code.getText().length() > 0, 15000);

        assertEquals(home.getString(R.string.format_device_did, signIn.did), ((TextView) view.findViewById(R.id.tv_did)).getText().toString());
        assertEquals(home.getString(R.string.format_device_reg_code, signIn.imei), code.getText().toString());
        // The QR image is checked only after idling, so main-thread work queued to set it has run.
        AppDriver.idle();
        assertNotNull(((ImageView) view.findViewById(R.id.iv_qr_code)).getDrawable());
    }
}
