/*
 * Callbacks for CallLogPresenter. A reply of any status reaches showCallLogs, with null data
 * unless the status is 1, and an error reaches onLoadFailed, each after closeDialog.
 */
package com.lanlerio.aqsh.ui.fun.callLog;

import com.lanlerio.aqsh.ui.common.core.ActionPage;
import com.lanlerio.securitysdk.response.CallLogResponse;

import java.util.List;

public interface CallLogView extends ActionPage {

    /**
     * more is false for a first load or a refresh, which replace the list, and true for a page of
     * earlier calls, which is appended. logs may be null or empty.
     */
    void showCallLogs(List<CallLogResponse.DataEntity> logs, boolean more);

    /**
     * A request failed: the list stays as it was and the refresh or load-more ends.
     */
    void onLoadFailed();
}
