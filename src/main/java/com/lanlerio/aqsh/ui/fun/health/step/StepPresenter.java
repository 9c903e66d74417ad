/*
 * Connects a HealthCombinedView to HealthBasePresenter and serves as the HealthEmptyView that
 * StepFragment.getAction returns; it adds no logic.
 */
package com.lanlerio.aqsh.ui.fun.health.step;

import com.lanlerio.aqsh.ui.fun.health.HealthBasePresenter;
import com.lanlerio.aqsh.ui.fun.health.HealthCombinedView;
import com.lanlerio.aqsh.ui.fun.health.HealthEmptyView;

public class StepPresenter extends HealthBasePresenter<HealthCombinedView> implements HealthEmptyView {
    public StepPresenter(HealthCombinedView view) {
        super(view);
    }
}
