/*
 * Contract the home presenters drive through mView: an empty state, device info from a user device
 * list event, a device refresh and a loading indicator.
 */
package com.lanlerio.aqsh.main.aqshhome;

import androidx.fragment.app.FragmentManager;

import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface HomeView extends ActivityNavigator {

    void showEmptyState();

    void showDeviceInfo(UserDeviceListEvent event);

    void refreshDevice();

    void showLoading();

    /**
     * Redeclared here with the androidx FragmentManager type.
     */
    @Override
    FragmentManager getSupportFragmentManager();
}
