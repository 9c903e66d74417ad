/*
 * Operations the family page requests from its presenter: clearing a device's chat records,
 * loading members, and querying the registration code.
 */
package com.lanlerio.aqsh.ui.fun.chat.familymember;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * 聊天管理的动作接口
 *
 */

public interface FamilyMemberAction extends PageLifecycle {

    void clearChatRecord(Device device);

    void loadFamilyInfo(long userId, String did);

    void queryRegCode(User user, Device device);

}
