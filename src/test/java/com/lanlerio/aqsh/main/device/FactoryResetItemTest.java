/*
 * Robolectric check that the factory reset item, opened from the application context with no
 * sign-in, starts RemoteShutdownActivity in reset mode. The started screen must carry 1 in PARAM,
 * and its title and tip must show the factory default texts.
 */
package com.lanlerio.aqsh.main.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.remoteshutdown.RemoteShutdownActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetItemTest {
    @Test
    public void factoryResetOpensTheShutdownScreenInResetMode() {
        // open() only needs a context; no sign-in or home screen is set up for this test.
        new FactoryResetItem(AppDriver.app()).open();

        // A fresh AppDriver is used only to take the activity that open() started.
        Activity screen = new AppDriver().next();
        assertTrue(screen instanceof RemoteShutdownActivity);
        // The mode is read from the intent; 1 is what the item passes for reset, and a missing
        // extra would read as 0.
        assertEquals(1, screen.getIntent().getIntExtra("PARAM", 0));
        assertEquals(screen.getString(R.string.factory_default1),
                ((TextView) screen.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals(screen.getString(R.string.format_factory_default),
                ((TextView) screen.findViewById(R.id.tv_tip)).getText().toString());
    }
}
