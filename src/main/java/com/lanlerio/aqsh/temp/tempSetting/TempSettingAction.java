/*
 * Presenter commands for the settings screen: save the unit and fetch measurement settings.
 */
package com.lanlerio.aqsh.temp.tempSetting;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface TempSettingAction extends RefreshablePage {

    void saveTempUnit(int tempUnit);

    void fetchSettings();
}
