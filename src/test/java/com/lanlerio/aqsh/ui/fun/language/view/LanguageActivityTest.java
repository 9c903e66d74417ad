/*
 * Checks the combined language and time zone screen. Choosing a spinner item and a zone row and
 * submitting must send one D35 command: param1 is the language weight and param2 the zone offset,
 * URL-encoded so "+" becomes "%2B". Reopening must show both choices again, and the
 * single-language page must agree. The second test runs under an Arabic default locale and checks
 * that the command still uses ASCII digits.
 */
package com.lanlerio.aqsh.ui.fun.language.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    /** Spinner item 3 is português (weight 3), zone row 1 GMT+12:00: one D35 command carries both. */
    @Test
    public void languageAndZoneAreSentTogetherAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity page = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://languageAndTimeZone"));
        Spinner spinner = page.findViewById(R.id.spinner);
        spinner.setSelection(3);
        RecyclerView zones = page.findViewById(R.id.recycler_view);
        // Two zone rows must be laid out before getChildAt(1) is used.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(zones, 2), 15000));
        ScreenHelp.touch(zones.getChildAt(1).findViewById(R.id.check));
        AppDriver.click(page, R.id.submit);
        // param2=%2B12 is "+12", the offset of zone row 1.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(in.imei, "com=D35&param1=3&param2=%2B12"), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://languageAndTimeZone"));
        RecyclerView rows = again.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(rows, 2)
                && ((CompoundButton) rows.getChildAt(1).findViewById(R.id.check)).isChecked(), 15000));
        // The selected spinner position after reopening shows that the language weight sent was
        // mapped back to item 3.
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());

        // sent again (item 6, Thai, weight 19; zone row 0): the page and the single language page show the new values
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(6);
        // rows still belongs to the reopened activity, which is the one whose choices are changed
        // and submitted here.
        ScreenHelp.touch(rows.getChildAt(0).findViewById(R.id.check));
        AppDriver.click(again, R.id.submit);
        // param2=%2B12.75 is "+12.75", the offset of zone row 0; param1 is 19, Thai's weight.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(in.imei, "com=D35&param1=19&param2=%2B12.75"), 15000));
        Activity third = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://languageAndTimeZone"));
        RecyclerView zones3 = third.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(zones3, 2)
                && ((CompoundButton) zones3.getChildAt(0).findViewById(R.id.check)).isChecked(), 15000));
        assertEquals(6, ((Spinner) third.findViewById(R.id.spinner)).getSelectedItemPosition());
        Activity single = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://setting/language"));
        RecyclerView languages = single.findViewById(R.id.act_lang_select_rv_list);
        // Row 6 of the single-language list must be checked, the same position as spinner item 6.
        assertTrue(AppDriver.waitFor(() -> ((CompoundButton) ScreenHelp.row(languages, 6).findViewById(R.id.check)).isChecked(), 15000));
    }

    /** A phone set to Arabic writes numbers in Arabic-Indic digits; the command to the watch keeps ASCII ones. */
    @Test
    public void theCommandCarriesAsciiDigitsOnAPhoneSetToArabic() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        // The default locale is saved so the finally block can restore it; otherwise later tests
        // in the same JVM would run in Arabic.
        Locale before = Locale.getDefault();
        // In Arabic, locale-sensitive number formatting writes Arabic-Indic digits, so a number
        // formatted that way would not match "3" or "+12".
        Locale.setDefault(new Locale("ar"));
        try {
            Activity page = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://languageAndTimeZone"));
            ((Spinner) page.findViewById(R.id.spinner)).setSelection(3);
            RecyclerView zones = page.findViewById(R.id.recycler_view);
            assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(zones, 2), 15000));
            ScreenHelp.touch(zones.getChildAt(1).findViewById(R.id.check));
            AppDriver.click(page, R.id.submit);
            // The expected command is exactly the one from the first test, digit for digit.
            assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(in.imei, "com=D35&param1=3&param2=%2B12"), 15000));
        } finally {
            Locale.setDefault(before);
        }
    }
}
