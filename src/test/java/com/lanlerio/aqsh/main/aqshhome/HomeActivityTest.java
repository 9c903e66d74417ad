package com.lanlerio.aqsh.main.aqshhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.events.FlagEvent;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.main.me.MeFragment;
import com.lanlerio.aqsh.main.setting.SettingFragment;
import com.lanlerio.aqsh.ui.fun.chat.ChatActivity;
import com.lanlerio.aqsh.ui.fun.deviceinfo.bind.BindDeviceActivity;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.common.tabLayout.CommonTabLayout;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** B1: after login, home has the Home, Me and Settings tabs and a drawer with the watch and "add device". */
    @Test
    public void homeShowsTabsAndTheDeviceDrawer() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        assertTrue(home instanceof HomeActivity);

        CommonTabLayout tabs = home.findViewById(R.id.main_tab_layout);
        assertEquals(3, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        HomeScreens.tab(home, 1);
        assertEquals(home.getString(R.string.main_myself), ((TextView) home.findViewById(R.id.title_bar_title)).getText().toString());
        assertTrue(((HomeActivity) home).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MeFragment));
        HomeScreens.tab(home, 2);
        assertEquals(home.getString(R.string.setting), ((TextView) home.findViewById(R.id.title_bar_title)).getText().toString());
        assertTrue(((HomeActivity) home).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SettingFragment));

        AppDriver.click(home, R.id.title_right_iv);
        RecyclerView drawer = home.findViewById(R.id.rcv_device_list);
        assertEquals(2, drawer.getAdapter().getItemCount());
        assertEquals("Kid", ((TextView) HomeScreens.row(drawer, 0).findViewById(R.id.tv_device_name)).getText().toString());
        HomeScreens.row(drawer, 1).performClick();
        Intent bind = HomeScreens.nextScreen(15000);
        assertEquals(BindDeviceActivity.class.getName(), bind.getComponent().getClassName());
    }

    /** B5: picking another watch in the drawer makes it the current one and the home page shows it. */
    @Test
    public void drawerSwitchesTheCurrentDevice() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        // a second watch bound to the account, seen at the next login
        AppDriver.server().addWatch("869999000000010", "g36", null);
        AppDriver.server().bindWatch(signIn.account, "869999000000010", "Amy", "Mum");
        Intent login = new Intent(AppDriver.app(), LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true);
        Activity home = driver.start(driver.logIn(driver.start(login), signIn.account, signIn.password));

        RecyclerView drawer = home.findViewById(R.id.rcv_device_list);
        assertEquals(3, drawer.getAdapter().getItemCount());
        String current = AQSHApplication.getInstance().getCurrentDevice().did;
        int other = AQSHApplication.getInstance().getDevices().get(0).did.equals(current) ? 1 : 0;
        String otherName = AQSHApplication.getInstance().getDevices().get(other).nickname;
        HomeScreens.row(drawer, other).performClick();
        AppDriver.idle();

        assertEquals(otherName, AQSHApplication.getInstance().getCurrentDevice().nickname);
        assertEquals(otherName, ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** B1 push: home opened from a chat message's notification goes on to the chat. */
    @Test
    public void chatPushOpensTheChat() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        Notify.Message message = new Notify.Message();
        message.title = "Kid";
        message.body = "{\"type\":2,\"did\":\"" + signIn.did + "\"}";
        Notify notify = new Notify();
        notify.messageList = new ArrayList<>();
        notify.messageList.add(message);
        driver.start(new Intent(signIn.home).putExtra("data", notify));

        assertEquals(ChatActivity.class.getName(), HomeScreens.nextScreen(15000).getComponent().getClassName());
    }

    /** Every push token request binds again and starts the push receiver, the sixth and later ones too. */
    @Test
    public void everyPushTokenRebindStartsTheReceiver() {
        HomeScreens.home(new AppDriver(), "g36", null);
        for (int i = 0; i < 6; i++) {
            int before = subscribes();
            FlagEvent.sendFlag(false);
            assertTrue(AppDriver.waitFor(() -> subscribes() > before, 15000));
        }
    }

    private static int subscribes() {
        return (int) shadowOf(AppDriver.app()).getBroadcastIntents().stream()
                .filter(intent -> "ACTION_SUBSCRIBE".equals(intent.getAction())).count();
    }
}
