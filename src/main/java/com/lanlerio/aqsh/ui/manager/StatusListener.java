/*
 * Callback told when a status view is shown or hidden.
 */
package com.lanlerio.aqsh.ui.manager;

import android.view.View;

public interface StatusListener {
    void onViewShown(View view, int status);
    void onViewHidden(View view, int status);
}
