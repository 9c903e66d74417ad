package com.lanlerio.aqsh.rtos.view;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.common.core.PageView;

/**
 * ListPageView 模块接口
 */
public interface ListPageView extends PageView {
    /**
     * 获取 RecyclerView 实例
     * @return RecyclerView 实例
     */
    RecyclerView getRecyclerView();

    /**
     * 获取列表数据的数量
     * @return 列表数据数量
     */
    int getItemCount();
}
