/*
 * Callback with a single no-argument notification that chat data has changed.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

public interface ChatDataListener {

    void onDataChanged();
}
