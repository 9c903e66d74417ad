/*
 * Presenter contract for the on/off page: loadData fetches the schedule, and modifyItem sends one
 * entry with success and failure callbacks.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface OnOffAction extends PageLifecycle {

    void loadData();

    void modifyItem(OnOffInfo info, Callback2 callback, Callback2 callback1);

}
