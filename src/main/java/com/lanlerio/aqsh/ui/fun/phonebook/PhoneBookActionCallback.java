/*
 * Page-lifecycle callbacks reporting a saved Contact or TelBookX against a Device, and an action
 * with a type on a Device.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.io.File;

public interface PhoneBookActionCallback extends PageLifecycle {
    void onContactSaved(@Nullable Contact oldContact, Device newDevice, int i, String res, String t);

    /**
     * The old TelBookX and the file are both nullable, so implementations must handle either being
     * absent.
     */
    void onTelBookSaved(@Nullable TelBookX oldTelBookX, Device newDevice, @Nullable File file, String res, String t, int mode);

    void onDeviceAction(Device device, int action, int type);
}
