/*
 * Me page presenter contract: lifecycle hooks plus an ad-readiness check.
 */
package com.lanlerio.aqsh.main.me;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface MeAction extends PageLifecycle {
    void loadAdStatus();
}
