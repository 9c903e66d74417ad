/*
 * Page lifecycle contract for a voice action screen that receives save clicks.
 */
package com.lanlerio.aqsh.view.timezone;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface VoiceActionView extends PageLifecycle {
    void onSaveClicked();
}
