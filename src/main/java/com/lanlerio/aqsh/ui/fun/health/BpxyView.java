/*
 * View contract for the blood-pressure page: it can open activities, take the shared health data
 * callbacks, and receive a single record, a list of records with an add flag, or a command
 * response.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.ui.common.core.ActivityOpener;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.FindBpxyInfoResponse;

import java.util.List;

public interface BpxyView extends ActivityOpener, HealthDataView2 {
    void onBpxyInfo(FindBpxyInfoResponse.PcpPdp bpxyInfo);

    void onCmdResponse(BaseCmdResponse baseCmdResponse);

    void onBpxyInfoList(List<FindBpxyInfoResponse.PcpPdp> pcpPdpList, boolean isAdd);
}
