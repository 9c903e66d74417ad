package com.lanlerio.aqsh.temp.tempTimer;

import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;
import com.lanlerio.aqsh.ui.common.core.ActionPage;

import java.util.List;

/**
 * 体温定时检测 View接口
 */
public interface TempTimerView extends ActionPage {

    /**
     * 切换开关
     */
    void toggleSwitch();

    /**
     * {@link TempTimerPresenter} 数据加载成功时调用设置 view 数据
     * @param entries 数据集合
     */
    void setEntries(List<BTTimerMeasureEntry> entries);

}
