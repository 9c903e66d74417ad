/*
 * View contract for the app control presenter to show loaded data and report save outcomes.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.response.AppControlResponse;

public interface AppControlView extends ActivityNavigator {
    void showAppControlData(AppControlResponse.DataEntity data);

    void onSaveResult(boolean success);
}
