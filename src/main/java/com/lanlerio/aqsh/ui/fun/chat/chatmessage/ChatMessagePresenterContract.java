/*
 * Actions the chat message screen asks of its presenter: paging local history before or after a
 * message, starting and stopping new-message polling, posting messages to send or upload, clearing
 * records, and loading the family-member count and bound-user info, on top of PageLifecycle.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface ChatMessagePresenterContract extends PageLifecycle {

    void loadMessagesBefore(Device device, ChatMessage olderMessage, byte fetchCount);

    void startPollingNewMessages(Device device);

    void loadMessagesAfter(Device device, ChatMessage newestMessage);

    // 添加上传任务
    void uploadMessage(ChatMessage message);

    void stopPollingNewMessages();

    void sendMessage(ChatMessage chatMessage);

    /**
     *  清空聊天记录
     * @param userId userID
     * @param did    设备号
     */
    void clearChatRecords(long userId, String did);

    // 查询家庭成员数目
    void loadFamilyMemberCount(long userId, String did);

    /**
     *  加载设备绑定用户信息
     * @param device 当前选定的设备
     */
    void loadDeviceInfo(Device device);
}
