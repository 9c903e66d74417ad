/*
 * After signing in and granting camera and media permissions, uses the bind form's two helper
 * screens. The detail button opens QrDetailActivity titled with the registration-code help. The
 * relation row opens a picker for a result, and the chosen tile ends up in the form's relation
 * text.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.ui.fun.deviceinfo.bind.QrDetailActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RelationActivityTest {

    @Test
    public void bindFormShowsTheCodeHelpAndTakesThePickedRelation() {
        AppDriver driver = new AppDriver();
        driver.signIn();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        Activity bind = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/bind"));

        AppDriver.click(bind, R.id.btn_detail);
        Activity help = driver.next();
        assertTrue(help instanceof QrDetailActivity);
        assertEquals(help.getString(R.string.qr_reg_code), ((TextView) help.findViewById(R.id.title_bar_title)).getText().toString());

        AppDriver.click(bind, R.id.layout_relation);
        // The picker is started for a result. The test starts its intent itself and later replays
        // the result into the bind form.
        ShadowActivity.IntentForResult pick = shadowOf(bind).getNextStartedActivityForResult();
        Activity relation = driver.start(pick.intent);
        RecyclerView grid = relation.findViewById(R.id.recycler_view);
        // the second tile is "Mother"
        ScreenHelp.row(grid, 1).findViewById(com.bytedance.R.id.icon).performClick();
        // Idling lets the selection take effect before OK is pressed.
        AppDriver.idle();
        AppDriver.click(relation, R.id.btn_ok);
        assertTrue(relation.isFinishing());
        shadowOf(bind).receiveResult(pick.intent, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());
        AppDriver.idle();
        String shown = ((TextView) bind.findViewById(R.id.tv_relation)).getText().toString();
        // Only the end of the text is checked, so any label in front of the relation name does not
        // affect the result.
        assertTrue(shown, shown.endsWith(bind.getString(R.string.mother)));
    }
}
