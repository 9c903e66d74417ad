/*
 * Checks DeviceSwitchDao.saveOrUpdateStatus for one watch. A switch is identified by its did and
 * type. Saving a type that is already stored changes only its status and adds no row, while a new
 * type adds a row.
 */
package com.lanlerio.aqsh.data.dao;

import static org.junit.Assert.assertEquals;

import com.lanlerio.aqsh.data.entity.DeviceSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceSwitchDaoTest {
    @Test
    public void savingAKnownSwitchUpdatesOnlyItsStatus() {
        DeviceSwitchDao dao = new DeviceSwitchDao();
        dao.saveOrUpdateStatus(deviceSwitch(3, 1));
        dao.saveOrUpdateStatus(deviceSwitch(4, 1));
        // Type 3 is saved again with status 0. The result must still be two rows, with type 3 now
        // at 0.
        dao.saveOrUpdateStatus(deviceSwitch(3, 0));

        List<DeviceSwitch> rows = dao.findByDid("8600000001");
        assertEquals(2, rows.size());
        for (DeviceSwitch row : rows) {
            // Type 4 was saved once with status 1 and keeps it. Only the type-3 row was updated.
            assertEquals(row.type == 3 ? 0 : 1, row.status);
        }
    }

    private static DeviceSwitch deviceSwitch(int type, int status) {
        DeviceSwitch deviceSwitch = new DeviceSwitch();
        // All switches share one did, so findByDid returns everything saved in the test.
        deviceSwitch.did = "8600000001";
        deviceSwitch.type = type;
        deviceSwitch.status = status;
        return deviceSwitch;
    }
}
