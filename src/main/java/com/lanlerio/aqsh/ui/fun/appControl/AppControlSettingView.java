/*
 * View contract that lets the settings presenter close the page with its result.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface AppControlSettingView extends ActivityNavigator {

    void returnResult();
}
