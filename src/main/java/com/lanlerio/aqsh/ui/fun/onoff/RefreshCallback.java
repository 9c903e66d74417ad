/*
 * Success callback for a switch toggle that redraws the activity's list through the listener's
 * adapter chain.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import com.lanlerio.aqsh.event.Callback2;

class RefreshCallback implements Callback2 {

    final CheckedListener listener;

    RefreshCallback(CheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void call() {
        listener.adapter.activity.adapter.notifyDataSetChanged();
    }
}
