/*
 * Callback delivering the auto-measure switch and interval hours, or 0 and 0 on failure.
 */
package com.lanlerio.aqsh.temp.tempSetting;

import com.lanlerio.aqsh.ui.common.core.ActionPage;

public interface TempSettingView extends ActionPage {

    void showSettings(int autoMeasureOpen, int autoMeasureHour);
}
