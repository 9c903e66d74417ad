/*
 * Adds to navigation one callback that delivers the love-sport summary data for display.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.response.LoveSportResponse;

public interface LoveSportView extends ActivityNavigator {
    void showSportData(LoveSportResponse.DataEntity data);
}
