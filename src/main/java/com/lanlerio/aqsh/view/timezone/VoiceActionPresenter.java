/*
 * Page lifecycle contract that also handles a save action.
 */
package com.lanlerio.aqsh.view.timezone;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface VoiceActionPresenter extends PageLifecycle {
    void onSaveClicked();
}
