/*
 * Hosts the Wi-Fi settings screen in a single container. On a fresh start it shows the list
 * fragment; on a restored state it takes back the list fragment the fragment manager re-attached.
 * Events from the list fragment and openEditWifi each show a new add fragment, the second one
 * pre-filled with an entry. Presenters call back through getConnectedWifi and showSendResult to
 * read the list fragment's connected network and pass send results to it.
 */
package com.lanlerio.aqsh.ui.fun.wifi;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.EventTracker;
import com.lanlerio.aqsh.ui.fun.wifi.frag.WifiAddFragment;
import com.lanlerio.aqsh.ui.fun.wifi.frag.WifiListFragment;
import com.lanlerio.aqsh.ui.fun.wifi.presenter.WifiPresenter;
import com.lanlerio.dawoodwatches.R;

import java.util.Map;

@Router("device/wifi")
public class WifiActivity extends BaseActivity<WifiPresenter> implements WifiView, EventTracker {

    /**
     * Built in the instance initializer and, on a restored state, replaced by the re-attached
     * instance, so it is never null.
     */
    private WifiListFragment listFragment;
    /**
     * Null until an event or openEditWifi creates one, which is why onBackPressed checks it before
     * use.
     */
    private WifiAddFragment addFragment;

    {
        listFragment = new WifiListFragment();
    }


    @Override
    public void trackEvent(String source, String target, Map<String, Object> extras) {
        // Only a target naming the list fragment class opens a fresh add fragment; any other
        // target does nothing.
        if (target.contains(WifiListFragment.class.getName())) {
            toFragment(R.id.container, addFragment = new WifiAddFragment(), true);
        }
    }

    /**
     * A password failure takes priority over the new-network flag, and both remaining cases show
     * the same success text. The full result is then handed to the list fragment.
     */
    public void showSendResult(boolean isNewWifi, WifiEntry wifiEntry, boolean isPwdFail){

        if (isPwdFail){
            showShortToast(R.string.pwd_fail);
        }else if (isNewWifi){
            showShortToast(R.string.send_successfully);
        }else {
            showShortToast(R.string.send_successfully);
        }
        if (listFragment != null){
            listFragment.onWifiAddResult(isNewWifi, wifiEntry, isPwdFail);
        }
    }
    @Override
    public String getTitleString() {
        return getString(R.string.device_wifi_settings);
    }

    @Override
    public WifiPresenter getAction() {
        return new WifiPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_act_wifi;
    }

    @Override
    public void onBackPressed() {
        // While the add fragment shows its detail view, back only hides that view and stays on the
        // screen.
        if (addFragment != null && addFragment.isShowingDetail()) {
            addFragment.hideWifiDetail();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restore the fragment manager brings back the old list fragment, so the instance
        // built in the initializer is swapped for it and later calls reach the fragment that is
        // actually shown.
        if (savedInstanceState == null) {
            toFragment(R.id.container, listFragment, false);
        } else {
            for (Object fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof WifiListFragment) {
                    listFragment = (WifiListFragment) fragment;
                    break;
                }
            }
        }

    }

    /**
     * WifiSearchPresenter calls this from its io-scheduler mapping to leave the connected network
     * out of scan results.
     */
    public WifiEntry getConnectedWifi() {
        if (listFragment != null) {
            return listFragment.getConnectedEntry();
        }
        return null;
    }

    /**
     * @param wifiEntry 需要显示的Wi-Fi
     */
    public void openEditWifi(Uri url, WifiEntry wifiEntry) {
        // The entry is handed to the new fragment before it is shown, and only for a URI path
        // naming the list fragment class.
        if (url.getPath().contains(WifiListFragment.class.getName())) {
            addFragment = new WifiAddFragment();

            addFragment.editWifi(wifiEntry);
            toFragment(R.id.container, addFragment, true);
        }
    }
}
