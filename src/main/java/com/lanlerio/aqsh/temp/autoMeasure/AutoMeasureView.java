/*
 * View callback that returns the saved switch state and hour interval.
 */
package com.lanlerio.aqsh.temp.autoMeasure;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface AutoMeasureView extends ActivityNavigator {
    void finishWithResult(int autoMeasureOn, int measureHours);

}
