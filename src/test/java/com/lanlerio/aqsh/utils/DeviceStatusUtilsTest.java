/*
 * Checks that two DeviceStatusUtils checks follow the model string alone: a Device with model g36
 * passes both isWlSupported and isAcActiveForModel, while one with model nt fails both. Only the
 * model field is set, so the other fields of Device keep their defaults.
 */
package com.lanlerio.aqsh.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlerio.aqsh.data.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusUtilsTest {
    @Test
    public void unsentFlagsCountOnAStandardModelButNotOnAnNtWatch() {
        Device g36 = new Device();
        g36.model = "g36";
        Device nt = new Device();
        nt.model = "nt";

        assertTrue(DeviceStatusUtils.isWlSupported(g36));
        assertFalse(DeviceStatusUtils.isWlSupported(nt));
        assertTrue(DeviceStatusUtils.isAcActiveForModel(g36));
        assertFalse(DeviceStatusUtils.isAcActiveForModel(nt));
    }
}
