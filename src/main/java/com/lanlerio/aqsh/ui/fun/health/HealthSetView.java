/*
 * Navigator view that receives a nullable HealthSet to display and the BaseResponse returned by a
 * request.
 */
package com.lanlerio.aqsh.ui.fun.health;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.bean.HealthSet;
import com.lanlerio.securitysdk.response.BaseResponse;

public interface HealthSetView extends ActivityNavigator {
    void showHealthSet(@Nullable HealthSet healthSet);

    void onResponse(BaseResponse response);
}
