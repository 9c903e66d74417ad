/*
 * Presenter contract for the monitor screen, adding a command-sending call.
 */
package com.lanlerio.aqsh.ui.fun.monitor;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface MonitorAction extends PageLifecycle {
    void setVoiceListener(String cmd);
}
