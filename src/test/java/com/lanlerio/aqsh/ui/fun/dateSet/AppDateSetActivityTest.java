/*
 * Reaches the date format screen as Me entry 4 from the home screen of a g36 sign-in and clicks
 * the third row. It then checks that AppSettings holds MM-dd-yyyy and that the radio buttons
 * follow the pick.
 */
package com.lanlerio.aqsh.ui.fun.dateSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDateSetActivityTest {

    /** L3: Me › Date format keeps the picked format and checks its row. */
    @Test
    public void picksTheDateFormat() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        Activity screen = HomeScreens.meEntry(driver, home, 4);
        assertTrue(screen instanceof AppDateSetActivity);

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Clicking row 2 should both store MM-dd-yyyy and move the check to that row. Row 0 must
        // be left unchecked.
        HomeScreens.row(list, 2).performClick();

        assertEquals("MM-dd-yyyy", AppSettings.getInstance().getDateFormat());
        assertTrue(((RadioButton) HomeScreens.row(list, 2).findViewById(R.id.check)).isChecked());
        assertTrue(!((RadioButton) HomeScreens.row(list, 0).findViewById(R.id.check)).isChecked());
    }
}
