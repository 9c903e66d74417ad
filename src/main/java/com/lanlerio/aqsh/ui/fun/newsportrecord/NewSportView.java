/*
 * Callbacks that NewSportPresenter drives: showData receives the sorted record payload, and the
 * two app methods report checkSportApp's outcome.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.securitysdk.response.NewSportDataResponse;

public interface NewSportView extends ActivityNavigator {
    /**
     * 显示数据列表
     * @param data
     */
    void showData(NewSportDataResponse.DataEntity data);

    /**
     * 显示App未安装
     */
    void showAppNotInstalled();

    /**
     * 显示App已安装
     */
    void showAppInstalled();
}
