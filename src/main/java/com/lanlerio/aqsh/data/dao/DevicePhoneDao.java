/*
 * Binds the generic BaseDao to DevicePhone; every operation is inherited.
 */
package com.lanlerio.aqsh.data.dao;

import com.lanlerio.aqsh.data.entity.DevicePhone;

public class DevicePhoneDao extends BaseDao<DevicePhone> {

}
