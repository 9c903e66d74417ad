/*
 * Checks that DeviceDao.saveAll3 treats the did as the row's key. Saving a device whose did is
 * already stored replaces that row instead of adding a third one, and the new nickname is what
 * findOneByDid returns.
 */
package com.lanlerio.aqsh.data.dao;

import static org.junit.Assert.assertEquals;

import com.lanlerio.aqsh.data.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceDaoTest {
    @Test
    public void deviceWithAStoredDidReplacesItsRow() {
        DeviceDao dao = new DeviceDao();
        dao.saveAll3(Arrays.asList(device("8600000001", "Anna"), device("8600000002", "Ben")));
        // The same did as the first device, with a new nickname. The user's device count must stay
        // 2.
        dao.saveAll3(Arrays.asList(device("8600000001", "Anna's watch")));

        List<Device> devices = dao.findByUserId(7);
        assertEquals(2, devices.size());
        assertEquals("Anna's watch", dao.findOneByDid("8600000001").nickname);
    }

    private static Device device(String did, String nickname) {
        Device device = new Device();
        device.did = did;
        device.nickname = nickname;
        // Every device gets userId 7, so findByUserId(7) sees all the rows saved here.
        device.userId = 7;
        return device;
    }
}
