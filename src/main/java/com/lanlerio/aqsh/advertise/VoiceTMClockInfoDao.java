/*
 * Data-access class for VoiceTMClockInfo, inheriting everything from BaseDao.
 */
package com.lanlerio.aqsh.advertise;

import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;
import com.lanlerio.aqsh.data.dao.BaseDao;

public class VoiceTMClockInfoDao extends BaseDao<VoiceTMClockInfo> {
}
