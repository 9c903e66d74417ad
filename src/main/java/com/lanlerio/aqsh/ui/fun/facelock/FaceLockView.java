/*
 * Callbacks the face lock presenter uses to show the open state and the latest request.
 */
package com.lanlerio.aqsh.ui.fun.facelock;

import com.lanlerio.aqsh.data.entity.FaceLockEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface FaceLockView extends ActivityNavigator {
    void showFaceLockEntry(FaceLockEntry entry);

    void setFaceLockOpen(boolean open);

}
