/*
 * Lets the sport-record screen's logic read the chosen sport type and the id of the last loaded
 * entry, and hand back a page of entries, with refresh marking a first page.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import com.lanlerio.aqsh.ui.common.core.ActionPage;
import com.lanlerio.securitysdk.response.LoveSportDataResponse;

import java.util.List;

public interface LoveSportDataView extends ActionPage {
    int getSportType();
    void showData(List<LoveSportDataResponse.DataEntity> list, boolean refresh);

    int getLastId();
}
