/*
 * View contract for the monitor screen; it adds nothing to ActivityNavigator.
 */
package com.lanlerio.aqsh.ui.fun.monitor;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface MonitorView extends ActivityNavigator {
}
