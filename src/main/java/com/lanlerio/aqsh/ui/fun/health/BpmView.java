/*
 * Callbacks a page implements to receive Bpm lists with a refresh flag, a single nullable Bpm and
 * command results, on top of the shared health-data callbacks.
 */
package com.lanlerio.aqsh.ui.fun.health;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.ui.common.core.ActivityOpener;
import com.lanlerio.securitysdk.bean.Bpm;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import java.util.List;

public interface BpmView extends ActivityOpener, HealthDataView2 {
    void showBpmList(@Nullable List<Bpm> data, boolean refresh);
    void showBpm(@Nullable Bpm data);

    void onCommandResult(BaseCmdResponse response);
}
