/*
 * Shared health callbacks: a nullable day record, a weekly list and blood-pressure rows with a
 * refresh flag. Several view interfaces here extend it.
 */
package com.lanlerio.aqsh.ui.fun.health;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.data.entity.BpmBloodPressure;
import com.lanlerio.aqsh.ui.common.core.PageView;

import java.util.List;

public interface HealthDataView2 extends PageView {
    void showDayData(@Nullable HealthData step);

    void showWeeklyData(List<HealthData> datas);

    void showBpData(List<BpmBloodPressure> datas, boolean refresh);

}
