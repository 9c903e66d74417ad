/*
 * The presenter calls this to report that the server accepted a decision for the given entry.
 */
package com.lanlerio.aqsh.ui.fun.authority.authorModel;

import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface AccountManagerView extends PageView {
    void modifySuccessed(UserDeviceInfo info);
}
