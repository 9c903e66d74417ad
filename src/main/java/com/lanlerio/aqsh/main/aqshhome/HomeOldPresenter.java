/*
 * Presenter for HomeOldActivity that runs the base creation step and then sets up the home screen
 * only for some device models.
 */
package com.lanlerio.aqsh.main.aqshhome;

import com.lanlerio.aqsh.device.rules.DeviceModelRules;

public class HomeOldPresenter extends HomePresenter<HomeView> {

    public HomeOldPresenter(HomeOldActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only models with the old UI enabled get initHome(true); HomePresenter2 covers the other
        // models with false.
        if (DeviceModelRules.isOldUiEnabled(mView.getApp().getCurrentDevice().model)) {
            initHome(true);
        }
    }
}
