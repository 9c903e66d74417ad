/*
 * Presenter commands for the temperature history screen: load cached or remote readings, and load
 * the saved unit.
 */
package com.lanlerio.aqsh.temp.tempOriginal;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface TemperatureAction extends RefreshablePage {

    void loadLocalTemps(String did, int type);

    void fetchTemps(String did, int type, String createTime);

    void loadTempFormat();

}
