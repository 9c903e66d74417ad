/*
 * Presenter for HomeActivity: after base creation it calls initHome(false), but only for device
 * models without the old UI. This is the exact complement of HomeOldPresenter's check.
 */
package com.lanlerio.aqsh.main.aqshhome;

import com.lanlerio.aqsh.device.rules.DeviceModelRules;

public class HomePresenter2 extends HomePresenter<HomeView> {

    public HomePresenter2(HomeActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!DeviceModelRules.isOldUiEnabled(mView.getApp().getCurrentDevice().model)) {
            initHome(false);
        }
    }
}
