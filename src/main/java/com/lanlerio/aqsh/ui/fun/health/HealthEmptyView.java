/*
 * Empty view type that adds nothing to the page lifecycle contract.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface HealthEmptyView extends PageLifecycle {

}
