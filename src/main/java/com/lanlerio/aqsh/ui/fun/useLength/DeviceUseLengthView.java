/*
 * View side that receives the loaded usage names for display.
 */
package com.lanlerio.aqsh.ui.fun.useLength;

import java.util.List;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface DeviceUseLengthView extends ActivityNavigator {
    void showItems(List<String> items);
}
