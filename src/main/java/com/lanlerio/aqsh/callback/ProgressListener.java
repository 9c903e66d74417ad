/*
 * Callback that receives a progress value as an int.
 */
package com.lanlerio.aqsh.callback;

public interface ProgressListener {
    void onProgress(int progress);
}
