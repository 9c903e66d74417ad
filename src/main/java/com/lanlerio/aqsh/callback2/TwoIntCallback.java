/*
 * Callback that delivers two int status values in one call.
 */
package com.lanlerio.aqsh.callback2;

public interface TwoIntCallback {
    void onResults(int status, int status2);
}
