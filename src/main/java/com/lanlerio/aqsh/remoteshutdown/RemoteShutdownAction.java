/*
 * Presenter contract for sending remote power on, shutdown and factory reset commands for a
 * device.
 */
package com.lanlerio.aqsh.remoteshutdown;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface RemoteShutdownAction extends PageLifecycle {

    void sendRemoteOpen(Device device);

    void sendShutdown(Device device);

    void sendFactoryDefault(Device device);

}
