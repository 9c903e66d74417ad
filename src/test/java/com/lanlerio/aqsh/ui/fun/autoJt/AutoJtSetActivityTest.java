/*
 * Sets up a watch phone book with two contacts in a "TelbookInfo" record. On the auto-answer
 * screen the test turns the feature on and ticks the second contact. The server's "AcallSet"
 * record must then hold status "1" and that contact's number in "tels". A new screen must read the
 * setting back with the switch on and only the second box ticked.
 */
package com.lanlerio.aqsh.ui.fun.autoJt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AutoJtSetActivityTest {

    @Test
    public void autoAnswerNumberIsSavedAndShownAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // LinkedHashMap keeps name1, tel1, name2, tel2 in the order they are put. The list is
        // expected to show the two contacts as rows 0 and 1.
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("name1", "Mum");
        book.put("tel1", "13800000001");
        book.put("name2", "Dad");
        book.put("tel2", "13800000002");
        AppDriver.server().putRecord(signIn.imei, "TelbookInfo", book);

        Activity screen = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://auto_jt"));
        CompoundButton enabled = screen.findViewById(R.id.switch_compat);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2, 15000));
        assertTrue(!enabled.isChecked());

        enabled.performClick();
        AppDriver.advance(300);
        assertTrue(AppDriver.waitFor(() -> "1".equals(setting(signIn).get("status")), 15000));
        ((CheckBox) ScreenHelp.row(list, 1).findViewById(R.id.cb_auto_jt)).setChecked(true);
        // Only row 1 (Dad, 13800000002) is ticked before saving, so tels holds just that number.
        AppDriver.click(screen, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> "13800000002".equals(setting(signIn).get("tels")), 15000));

        screen.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://auto_jt"));
        RecyclerView shown = again.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> shown.getAdapter().getItemCount() == 2, 15000));
        AppDriver.advance(50);
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_compat)).isChecked());
        assertTrue(((CheckBox) ScreenHelp.row(shown, 1).findViewById(R.id.cb_auto_jt)).isChecked());
        // Row 0 (Mum) stays unticked, which shows that the saved number is matched to one contact
        // and not applied to every row.
        assertEquals(false, ((CheckBox) ScreenHelp.row(shown, 0).findViewById(R.id.cb_auto_jt)).isChecked());
    }

    /**
     * Returns the first AcallSet record, or an empty map while there is none. Waits that poll
     * status or tels then see null and keep waiting instead of throwing on get(0).
     */
    private static Map<String, Object> setting(AppDriver.SignIn signIn) {
        return AppDriver.server().records(signIn.imei, "AcallSet").isEmpty() ? new LinkedHashMap<>()
                : AppDriver.server().records(signIn.imei, "AcallSet").get(0);
    }
}
