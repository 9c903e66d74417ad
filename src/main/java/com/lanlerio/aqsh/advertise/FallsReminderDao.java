/*
 * Data-access class for FallsReminder, inheriting everything from BaseDao.
 */
package com.lanlerio.aqsh.advertise;

import com.lanlerio.aqsh.data.entity.FallsReminder;
import com.lanlerio.aqsh.data.dao.BaseDao;

public class FallsReminderDao extends BaseDao<FallsReminder> {
}
