/*
 * Callback from VolumeControlPresenter to the page; dialogs, toasts and getApp come from
 * ActivityNavigator.
 */
package com.lanlerio.aqsh.ui.fun.volumeControl;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface VolumeControlView extends ActivityNavigator {
    /**
     * Called only after the watch has taken the volume command (code 200).
     */
    void saveVolume(int level);
}
