/*
 * Navigator page that also exposes a StatusLayoutManager through getManager.
 */
package com.lanlerio.aqsh.ui.common.core;

import com.lanlerio.aqsh.ui.manager.StatusLayoutManager;

public interface ManagedActivity extends ActivityNavigator {

    StatusLayoutManager getManager();
}
