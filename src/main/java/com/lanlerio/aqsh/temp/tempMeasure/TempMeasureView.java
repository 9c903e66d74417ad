/*
 * Callbacks the measurement logic uses to update the list screen: the format, new rows (local or
 * server), and the end of a remote measurement.
 */
package com.lanlerio.aqsh.temp.tempMeasure;

import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.ui.common.core.ActionPage;

import java.util.List;

public interface TempMeasureView extends ActionPage {
    void setTempFormat(int format);
    void showMeasureList(List<TempEntry> temperatureEntries, boolean isRemote);
    void onRemoteMeasureFinished();
}
