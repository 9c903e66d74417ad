/*
 * Marker view contract for the remote command screen, adding nothing to ActivityNavigator.
 */
package com.lanlerio.aqsh.remoteshutdown;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface RemoteShutdownView extends ActivityNavigator {

}
