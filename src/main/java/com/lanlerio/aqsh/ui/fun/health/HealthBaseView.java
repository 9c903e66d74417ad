/*
 * Marker view type that adds nothing beyond the page lifecycle contract.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface HealthBaseView extends PageLifecycle {
}
