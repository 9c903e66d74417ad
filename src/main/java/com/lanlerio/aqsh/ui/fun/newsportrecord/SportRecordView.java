/*
 * Single callback that SportRecordPresenter uses to hand over the record payload once it has been
 * sorted newest first.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.response.NewSportDataResponse;

public interface SportRecordView extends ActivityNavigator {
    /**
     * 显示数据列表
     * @param data
     */
    void showData(NewSportDataResponse.DataEntity data);
}
