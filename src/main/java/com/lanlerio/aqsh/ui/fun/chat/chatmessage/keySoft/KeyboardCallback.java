/*
 * Receives keyboard shown, hidden and size events, plus emoji panel visibility requests.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage.keySoft;

public interface  KeyboardCallback {

    void setPanelVisible(boolean visible, boolean animated);

    void onKeyboardHidden();

    void onKeyboardShown(int keyboardSize);

    void onKeyboardSizeChanged();
}
