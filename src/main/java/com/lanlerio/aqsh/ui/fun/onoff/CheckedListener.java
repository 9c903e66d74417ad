/*
 * Sends a row's switch change to the device via the activity, with a callback that redraws on
 * success and one that flips the status back on failure.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import android.widget.CompoundButton;

import com.lanlerio.aqsh.data.entity.OnOffInfo;

class CheckedListener implements CompoundButton.OnCheckedChangeListener {

    final OnOffAdapter adapter;
    final OnOffInfo info;

    CheckedListener(OnOffAdapter adapter, OnOffInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        info.status = isChecked ? 1 : 0;
        adapter.activity.requestModify(info, new RefreshCallback(this), new ToggleStatusCallback(this));
    }

}
