/*
 * Page contract through which a presenter reads an AppInfoModel and reaches a list, five text
 * views and two buttons, then drives the page with setSelectedTab and refreshData.
 */
package com.lanlerio.aqsh.rtos.view;

import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface AppDetailView extends PageView {
    /**
     * 获取应用信息
     */
    AppInfoModel getAppInfo();

    /**
     * 获取列表
     */
    RecyclerView getListView();

    /**
     * 获取 titleText
     */
    TextView getTitleText();

    /**
     * 获取 subtitleText
     */
    TextView getSubtitleText();

    /**
     * 获取 descriptionText
     */
    TextView getDescriptionText();

    /**
     * 获取 countText
     */
    TextView getCountText();

    /**
     * 获取 statusText
     */
    TextView getStatusText();

    /**
     * 获取 confirmButton
     */
    Button getConfirmButton();

    /**
     * 获取 cancelButton
     */
    Button getCancelButton();

    /**
     * Takes a tab position as a plain int; the interface enforces no range on it.
     */
    void setSelectedTab(int position);

    void refreshData();
}
