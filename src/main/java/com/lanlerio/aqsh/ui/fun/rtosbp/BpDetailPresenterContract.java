/*
 * Adds to PageLifecycle the two detail calls: sending a status change for one dial and loading its
 * detail.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.DialDetailEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface BpDetailPresenterContract extends PageLifecycle {
    void updateBpStatus(DialDetailEntry dial, int isPay);

    void loadDialDetail(int bpId, String binUrl, boolean showDialog);
}
