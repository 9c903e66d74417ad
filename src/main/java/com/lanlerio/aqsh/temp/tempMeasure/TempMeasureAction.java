/*
 * Operations the temperature list screen asks of its logic: local and server loading, format
 * lookup, remote measurement, and stopping its polling.
 */
package com.lanlerio.aqsh.temp.tempMeasure;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface TempMeasureAction extends RefreshablePage {
    void loadTempMeasures(boolean reset, String lastTime);

    void cancelMeasureTimer();

    void loadTempFormat();

    void fetchTempRecords(String newDate);

    void sendRemoteMeasureOrder(String newDate);

}
