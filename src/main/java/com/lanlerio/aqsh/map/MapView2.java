/*
 * Contract MapPresenter talks to: it reads the selected device and phone from the view and pushes
 * back positions, GSM signal, the default-interval notice and member events.
 */
package com.lanlerio.aqsh.map;

import androidx.annotation.NonNull;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.Map;

public interface MapView2 extends ActivityOpener {

    void showDefaultInterval();

    void showGsmSignal(int signal);

    void showDevicePosition(DevicePosition position);

    Device getSelectedDevice();

    void onMemberChanged(MemberEvent memberEvent);

    String getSelectedPhone();

    void showLastPositions(@NonNull Map<String, DevicePosition> positions);
}
