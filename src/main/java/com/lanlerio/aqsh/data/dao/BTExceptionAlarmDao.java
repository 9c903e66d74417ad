/*
 * Gives BTExceptionAlarmEntry rows the shared BaseDao operations and adds no methods of its own.
 */
package com.lanlerio.aqsh.data.dao;

import com.lanlerio.aqsh.data.entity.BTExceptionAlarmEntry;

public class BTExceptionAlarmDao extends BaseDao<BTExceptionAlarmEntry> {

}
