/*
 * Callbacks the temperature presenter uses to deliver readings with their merge type, and the
 * saved unit.
 */
package com.lanlerio.aqsh.temp.tempOriginal;

import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.ui.common.core.PageView;

import java.util.List;

public interface TemperatureView extends PageView {

    void showTemps(List<TempEntry> temps, int type);

    void showTempFormat(int format);

}
