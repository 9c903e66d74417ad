/*
 * Declares the commands a home page takes on top of its PageLifecycle hooks, such as refreshing
 * lists and data, locating, showing loading state and opening other screens.
 */
package com.lanlerio.aqsh.main.home;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface HomeView extends PageLifecycle {
    void refreshDeviceList();

    void refreshAlarmList();

    void startLocating();

    void onLocationFinished();

    void openDeviceSwitch();

    void updateBattery();

    void showPermissionTip();

    void hideLoading();

    void showLoading();

    void updateAvatar();

    void toggleSwitch();

    void openSettings();

    void refreshData();
}
