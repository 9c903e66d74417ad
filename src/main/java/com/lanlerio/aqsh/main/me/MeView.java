/*
 * View contract the Me presenter calls to toggle the ad banner and load its image.
 */
package com.lanlerio.aqsh.main.me;

import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

public interface MeView extends ActivityOpener {
    void updateAdVisibility();

    void loadAdImage(boolean isReady);
}
