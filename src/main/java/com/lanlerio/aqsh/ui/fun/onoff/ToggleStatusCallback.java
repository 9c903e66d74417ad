/*
 * Failure callback that undoes the status change CheckedListener made.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.aqsh.event.Callback2;

class ToggleStatusCallback implements Callback2 {

    final CheckedListener listener;

    ToggleStatusCallback(CheckedListener listener) {
        this.listener = listener;
    }

    // Reverts the switch state after a failed request
    @Override
    public void call() {
        OnOffInfo info = listener.info;
        // Maps 1 to 0 and any other value to 1, so a failed switch-on returns from 1 to 0; the
        // redraw then resets the switch.
        info.status = info.status == 1 ? 0 : 1;
        listener.adapter.activity.adapter.notifyDataSetChanged();
    }

}
