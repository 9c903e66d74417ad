/*
 * View contract for the Wi-Fi screen that adds nothing to ActivityNavigator.
 */
package com.lanlerio.aqsh.ui.fun.wifi;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface WifiView extends ActivityNavigator {
}
