/*
 * Screen contract that adds delivery of loaded reminder settings to the shared navigator calls.
 */
package com.lanlerio.aqsh.ui.fun.sedentaryRemind;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.response.RemindResponse;

public interface RemindView extends ActivityNavigator {
    void onRemindLoaded(RemindResponse.DataBean dataBean);
}
