/*
 * Selects the second language row and confirms, then expects command D154 with param1=1 to be sent
 * to the watch signed in as g36. Reopening the screen must show the same row checked and the same
 * label, so the chosen language survives a new load of the screen.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {
    /** The watch's LG flag lists the languages it has, by weight, in its order. */
    @Test
    public void languageTappedAndSavedIsSentAndCheckedWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "LG:3+1");
        Activity languages = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://setting/language"));
        RecyclerView list = languages.findViewById(R.id.act_lang_select_rv_list);
        // Two rows must be laid out before row index 1 can be read and touched.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(list, 2), 15000));
        // The label is kept to compare with the reopened screen, so the check holds whatever
        // language that row shows.
        String chosen = ((TextView) list.getChildAt(1).findViewById(R.id.label)).getText().toString();
        ScreenHelp.touch(list.getChildAt(1).findViewById(R.id.check));
        AppDriver.click(languages, R.id.act_lang_select_btn_confirm);
        // Confirming is what sends the command, which is looked for among those sent for this
        // IMEI.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(in.imei, "com=D154&param1=1"), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://setting/language"));
        RecyclerView rows = again.findViewById(R.id.act_lang_select_rv_list);
        // The reopened screen must restore the saved choice by itself, so the checked state is
        // waited for along with the layout.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(rows, 2)
                && ((CompoundButton) rows.getChildAt(1).findViewById(R.id.check)).isChecked(), 15000));
        assertTrue(chosen.equals(((TextView) rows.getChildAt(1).findViewById(R.id.label)).getText().toString()));
    }

}
