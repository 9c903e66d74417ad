/*
 * Contract for uploading the automatic temperature measurement switch and interval.
 */
package com.lanlerio.aqsh.temp.autoMeasure;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface AutoMeasureAction extends PageLifecycle {

    void uploadSetting(int autoMeasureOn, int measureHours);
}
