/*
 * Receives the registration-code result from RegCodePresenter.
 */
package com.lanlerio.aqsh.adddevice.view;

import com.lanlerio.aqsh.ui.common.core.PageView;

/**
 * 查询注册码
 */
public interface RegCodeLoadView extends PageView {
    /**
     * regcode is null when the request failed.
     */
    void onRegCodeLoaded(String regcode, boolean loading);
}
