/*
 * Binds the generic BaseDao to GpsPosition; every operation is inherited.
 */
package com.lanlerio.aqsh.data.dao;

import com.lanlerio.aqsh.data.entity.GpsPosition;

public class GpsPositionDao extends BaseDao<GpsPosition> {

}
