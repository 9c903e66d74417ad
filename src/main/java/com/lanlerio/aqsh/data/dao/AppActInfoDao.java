/*
 * Binds the generic BaseDao to AppActInfoEntry; every operation is inherited.
 */
package com.lanlerio.aqsh.data.dao;

import com.lanlerio.aqsh.data.entity.AppActInfoEntry;

public class AppActInfoDao extends BaseDao<AppActInfoEntry> {

}
