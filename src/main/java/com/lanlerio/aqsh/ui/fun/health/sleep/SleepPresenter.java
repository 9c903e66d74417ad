/*
 * Presenter for the sleep screen that only passes its view to the base presenter and adds no
 * behavior of its own.
 */
package com.lanlerio.aqsh.ui.fun.health.sleep;

import com.lanlerio.aqsh.ui.fun.health.HealthBasePresenter;
import com.lanlerio.aqsh.ui.fun.health.HealthBaseView;
import com.lanlerio.aqsh.ui.fun.health.HealthDataAllView;

public class SleepPresenter extends HealthBasePresenter<HealthDataAllView> implements HealthBaseView {

    public SleepPresenter(HealthDataAllView view) {
        super(view);
    }
}
