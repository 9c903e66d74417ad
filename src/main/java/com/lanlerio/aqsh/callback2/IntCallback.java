/*
 * Callback that delivers a single int status as its result.
 */
package com.lanlerio.aqsh.callback2;

public interface IntCallback {
    void onResult(int status);
}
