/*
 * Callbacks that HealthDataPresenter drives: a nullable day record, a weekly list (null on
 * failure), and blood-pressure rows whose refresh flag tells whether to replace or append.
 */
package com.lanlerio.aqsh.ui.fun.health;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.data.entity.BpmBloodPressure;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface HealthDataListView extends ActivityOpener {
    void showDayData(@Nullable HealthData step);

    void showWeeklyData(List<HealthData> datas);

    void showBpData(List<BpmBloodPressure> datas, boolean refresh);

}
