/*
 * Callback with two argument-free notifications, onFirst and onSecond.
 */
package com.lanlerio.aqsh.callback2;

public interface ActionCallback {
    void onFirst();

    void onSecond();
}
