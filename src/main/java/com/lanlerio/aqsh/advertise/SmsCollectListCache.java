/*
 * Gives CollectSmsListDataEntry rows the BaseDao operations, adding nothing of its own.
 */
package com.lanlerio.aqsh.advertise;

import com.lanlerio.aqsh.data.entity.CollectSmsListDataEntry;
import com.lanlerio.aqsh.data.dao.BaseDao;

public class SmsCollectListCache extends BaseDao<CollectSmsListDataEntry> {

}
