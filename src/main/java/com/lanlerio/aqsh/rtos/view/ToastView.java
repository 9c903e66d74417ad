/*
 * Empty interface whose whole contract comes from PageLifecycle.
 */
package com.lanlerio.aqsh.rtos.view;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface ToastView extends PageLifecycle {
}
