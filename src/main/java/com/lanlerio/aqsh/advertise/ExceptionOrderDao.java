/*
 * Data-access class for ExceptionOrderEntity, inheriting everything from BaseDao.
 */
package com.lanlerio.aqsh.advertise;

import com.lanlerio.aqsh.data.entity.ExceptionOrderEntity;
import com.lanlerio.aqsh.data.dao.BaseDao;

public class ExceptionOrderDao extends BaseDao<ExceptionOrderEntity> {
}
