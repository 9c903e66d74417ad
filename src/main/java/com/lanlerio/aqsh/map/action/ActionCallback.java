/*
 * Callbacks through which the map actions hand their results back to their owner.
 */
package com.lanlerio.aqsh.map.action;

import com.lanlerio.aqsh.data.entity.Device;

public interface ActionCallback {
    void onLocationEnabled();

    void onSingleModeSelected();

    void onLocated(Device device);

    void onMapTypeSelected(int type);
}
