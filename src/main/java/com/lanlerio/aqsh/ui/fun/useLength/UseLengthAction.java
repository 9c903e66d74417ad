/*
 * Page action that starts loading the device usage data.
 */
package com.lanlerio.aqsh.ui.fun.useLength;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface UseLengthAction extends PageLifecycle {

    public void loadDeviceUseLength();
}
