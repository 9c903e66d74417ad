/*
 * Contract for the temperature-format screen's logic: saving the chosen format, plus page
 * lifecycle hooks.
 */
package com.lanlerio.aqsh.temp.tempChange;

import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface TempFormatChangeAction extends PageLifecycle {
    void saveTempFormat(TempEntry tempEntry);
}
