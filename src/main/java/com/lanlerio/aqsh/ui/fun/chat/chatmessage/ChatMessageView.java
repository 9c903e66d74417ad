/*
 * Screen side of the chat message presenter: it receives message lists, counts and device info,
 * and supplies the current device and the message flag that filters queries.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface ChatMessageView extends ActivityOpener {
    void onClearFinished();

    Device getDevice();

    void showFamilyMemberCount(int size);

    void showMessages(List<ChatMessage> data, boolean after);

    void showDeviceInfo(List<UserDeviceInfo> data);

    int getMessageFlag();
}
