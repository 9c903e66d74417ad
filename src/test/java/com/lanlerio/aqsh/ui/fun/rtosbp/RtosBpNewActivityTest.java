package com.lanlerio.aqsh.ui.fun.rtosbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.appstore.activities.AppStoreActivityTest;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.ui.fun.deviceset.SettingActivity;
import com.lanlerio.aqsh.ui.fun.rtosbp.diaClass.DialClassActivity;
import com.lanlerio.aqsh.ui.fun.rtosbp.dialDetail.DialDetailActivity;
import com.lanlerio.aqsh.ui.fun.rtosbp.dialList.DialMarketActivity;
import com.lanlerio.aqsh.ui.fun.rtosbp.mydial.MyDialActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RtosBpNewActivityTest {

    @After
    public void emptyTheMarket() {
        AppDriver.server().clearCatalog("DialClass");
        AppDriver.server().clearCatalog("Dial");
    }

    /** H5: the watch-face market lists classes and popular faces; a free face is sent to the watch and shows in my faces. */
    @Test
    public void freeFaceIsSentToTheWatchAndListedAsMine() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "BP:2");
        putFaces();
        Activity settings = driver.start(SettingActivity.class);
        AppStoreActivityTest.item(settings.findViewById(R.id.swipe_target), settings.getString(R.string.ds_dialmarket)).performClick();
        Activity market = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(market instanceof RtosBpNewActivity);
        RecyclerView classes = market.findViewById(R.id.rv_dial_all_class);
        // the class, then "all categories"
        assertTrue(AppDriver.waitFor(() -> classes.getAdapter().getItemCount() == 2, 15000));
        RecyclerView popular = market.findViewById(R.id.rv_recommend);
        assertEquals(1, popular.getAdapter().getItemCount());
        assertEquals("Cat", text(HomeScreens.row(popular, 0), R.id.item_dial_market_tv_name));
        assertEquals("0" + market.getString(R.string.ds_dw), text(market.getWindow().getDecorView(), R.id.tv_my_dial));

        // all categories, then the class's own page
        HomeScreens.row(classes, 1).findViewById(R.id.ll_dial_class_item).performClick();
        Activity all = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(all instanceof DialMarketActivity);
        RecyclerView allList = all.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> allList.getAdapter().getItemCount() == 1, 15000));
        assertEquals("Animals", text(HomeScreens.row(allList, 0), R.id.tv_header));
        HomeScreens.row(classes, 0).findViewById(R.id.ll_dial_class_item).performClick();
        Activity animals = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(animals instanceof DialClassActivity);
        RecyclerView faces = animals.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> faces.getAdapter().getItemCount() == 2, 15000));

        // the free face is installed on the watch
        HomeScreens.row(faces, 0).performClick();
        Activity cat = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(cat instanceof DialDetailActivity);
        TextView action = cat.findViewById(R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> cat.getString(R.string.ds_download).contentEquals(action.getText()), 15000));
        action.performClick();
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(signIn.imei, "dial h14.cat"), 15000));
        assertTrue(AppDriver.waitFor(() -> cat.getString(R.string.rtos_store_is_downloading).contentEquals(action.getText()), 15000));
        // the watch is installing it
        AppDriver.advance(15000);
        assertTrue(AppDriver.waitFor(() -> cat.getString(R.string.ds_downloading).contentEquals(action.getText()), 15000));
        driver.snap(cat, "dial-detail");

        market.findViewById(R.id.ll_go_my_dial).performClick();
        Activity mine = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(mine instanceof MyDialActivity);
        RecyclerView myFaces = mine.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> myFaces.getAdapter().getItemCount() == 1, 15000));
        assertEquals("Cat", text(HomeScreens.row(myFaces, 0), R.id.item_dial_market_tv_name));
    }

    /** A paid face not paid for offers buying; asking to buy it sends the watch nothing until it is paid. */
    @Test
    public void paidFaceStaysUnboughtWithoutPayment() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "BP:2");
        putFaces();
        com.lanlerio.aqsh.data.entity.DialEntity tiger = new com.lanlerio.aqsh.data.entity.DialEntity();
        tiger.uid = "h14.tiger";
        tiger.bp_name = "Tiger";
        Activity detail = driver.start(com.github.mzule.activityrouter.router.Routers.resolve(AppDriver.app(), "SecurityGuard://dialDetail")
                .putExtra("PARAM", tiger));
        TextView action = detail.findViewById(R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.ds_buy).contentEquals(action.getText()), 15000));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_dial_price).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_ds_have_buy).getVisibility());
        // the Buy button's words stand out from the button
        assertTrue(ScreenHelp.textContrast(action) >= 4.5);

        action.performClick();
        assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.ds_buying).contentEquals(action.getText()), 15000));
        // the payment page is not there: the face stays unpaid, the watch gets nothing
        AppDriver.advance(60000);
        assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.ds_buy).contentEquals(action.getText()), 15000));
        assertTrue(AppDriver.server().records(signIn.imei, "Dial").isEmpty());
        assertTrue(AppDriver.server().records(signIn.imei, "Command").isEmpty());
    }

    /** Asked to buy, the face is refreshed at once with the title bar's refresh: still unbought. */
    @Test
    public void refreshLoadsTheFaceAgainAtOnce() {
        AppDriver driver = new AppDriver();
        driver.signIn("g36", "BP:2");
        putFaces();
        com.lanlerio.aqsh.data.entity.DialEntity tiger = new com.lanlerio.aqsh.data.entity.DialEntity();
        tiger.uid = "h14.tiger";
        tiger.bp_name = "Tiger";
        Activity detail = driver.start(com.github.mzule.activityrouter.router.Routers.resolve(AppDriver.app(), "SecurityGuard://dialDetail")
                .putExtra("PARAM", tiger));
        TextView action = detail.findViewById(R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.ds_buy).contentEquals(action.getText()), 15000));
        action.performClick();
        assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.ds_buying).contentEquals(action.getText()), 15000));

        AppDriver.click(detail, R.id.lib_tv_right);
        assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.ds_buy).contentEquals(action.getText()), 15000));
    }

    /** A refresh the server refuses (the watch was unbound elsewhere) ends with the class list empty. */
    @Test
    public void refusedClassListLeavesTheScreenEmpty() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "BP:2");
        putFaces();
        com.lanlerio.aqsh.data.entity.User user = com.lanlerio.aqsh.application.AQSHApplication.getInstance().getCurrentUser();
        app.api.ApiClient.addDeviceRecord(user.getUserId(), signIn.imei, "", user.getLoginname()).toBlocking().first();
        Activity all = driver.start(com.github.mzule.activityrouter.router.Routers.resolve(AppDriver.app(), "SecurityGuard://dialMarket"));
        com.aspsine.swipetoloadlayout.SwipeToLoadLayout refresh = all.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        assertTrue(AppDriver.waitFor(() -> !refresh.isRefreshing(), 15000));
        assertEquals(0, ((RecyclerView) all.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }

    /** The market: class Animals (popular) with a free face, Cat (popular), and a paid one, Tiger. */
    static void putFaces() {
        long animals = AppDriver.server().putCatalog("DialClass", Map.of("name", "Animals", "is_popular", 1));
        AppDriver.server().putCatalog("Dial", Map.of("uid", "h14.cat", "bp_name", "Cat", "c_id", String.valueOf(animals),
                "is_popular", "1", "toll_flag", 0, "sell_price", "0", "dis_price", "0", "bin_url", "/files/cat.bin"));
        AppDriver.server().putCatalog("Dial", Map.of("uid", "h14.tiger", "bp_name", "Tiger", "c_id", String.valueOf(animals),
                "is_popular", "0", "toll_flag", 1, "sell_price", "2.99", "dis_price", "1.99", "bin_url", "/files/tiger.bin"));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
