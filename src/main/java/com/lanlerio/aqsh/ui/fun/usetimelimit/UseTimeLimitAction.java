/*
 * Presenter-side entry point the screen calls to save its limit settings.
 */
package com.lanlerio.aqsh.ui.fun.usetimelimit;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface UseTimeLimitAction extends PageLifecycle {

    void saveUseTimeLimit(int isOpen, int useTimes, String uidList);

}
