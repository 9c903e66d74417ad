/*
 * Callbacks that report a correction entry's removal or an error message.
 */
package com.lanlerio.aqsh.correct.view;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface CorrectDeleteView extends PageLifecycle {
    void onCorrectDeleted(String did, String day, long timeMillis);

    void showCorrectError(String message);

}
