/*
 * Presenter for the bind-device host page; it adds nothing beyond passing its view to BaseAction's
 * constructor.
 */
package com.lanlerio.aqsh.adddevice.presenter;

import com.lanlerio.aqsh.adddevice.view.AddDeviceActionView;
import com.lanlerio.aqsh.adddevice.view.AddDeviceHostView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;

/**
 * 绑定设备 -> 绑定动作
 */
public class AddDeviceHostPresenter extends BaseAction<AddDeviceHostView> implements AddDeviceActionView {

    public AddDeviceHostPresenter(AddDeviceHostView view) {
        super(view);
    }

}
