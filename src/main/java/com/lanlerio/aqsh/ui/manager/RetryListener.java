/*
 * Callback run when a status view's retry control is clicked.
 */
package com.lanlerio.aqsh.ui.manager;

public interface RetryListener {
    void onRetry();
}
