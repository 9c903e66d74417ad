/*
 * Joins activity opening with the shared health-data callbacks and adds no methods.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

public interface HealthCombinedView extends ActivityOpener, HealthDataView2 {

}
