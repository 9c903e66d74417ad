/*
 * View contract for the call-phone screen, adding nothing to ActivityNavigator.
 */
package com.lanlerio.aqsh.callPhone;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface CallPhoneContract extends ActivityNavigator {
}
