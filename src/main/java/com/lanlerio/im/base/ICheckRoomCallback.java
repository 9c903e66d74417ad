/*
 * Callback with one method per outcome, onFail or onSuccess; neither passes any data.
 */
package com.lanlerio.im.base;

public interface ICheckRoomCallback {
    void onFail();

    void onSuccess();
}
