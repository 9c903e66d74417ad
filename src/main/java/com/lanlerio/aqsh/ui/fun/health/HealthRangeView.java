/*
 * Navigator view that receives an integer min and max range to display.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface HealthRangeView extends ActivityNavigator {
    void showRange(int min, int max);
}
