/*
 * Screen callback for the format page: close it, returning the new format.
 */
package com.lanlerio.aqsh.temp.tempChange;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface TempFormatChangeView extends ActivityNavigator {
    void finishActivity(int newFormat);
}
