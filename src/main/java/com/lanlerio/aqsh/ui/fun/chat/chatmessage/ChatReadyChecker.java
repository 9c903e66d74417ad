/*
 * Single query reporting whether chat is ready; implementers decide the condition.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

public interface ChatReadyChecker {
    boolean isChatReady();
}
