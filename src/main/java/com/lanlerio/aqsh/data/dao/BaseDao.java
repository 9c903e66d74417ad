/*
 * Generic ActiveAndroid data access that the DAOs in this package extend. The constructor resolves
 * the entity class into modelClass, and the delete, save and query helpers build their statements
 * on it, most of them filtered by a did column. Write helpers pair beginTransaction with
 * endTransaction in finally, so an exception skips setTransactionSuccessful and the work is rolled
 * back.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class BaseDao<T extends Model> {

    protected Class<T> modelClass;

    /**
     * Reads the type argument of the direct superclass: ContactDao extends BaseDao<Contact> gives
     * Contact.class. A raw subclass, BaseDao itself or a subclass of a subclass gets no
     * ParameterizedType and leaves modelClass null.
     */
    public BaseDao() {
        // 通过反射获取子类泛型参数中的实体类
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) superclass).getActualTypeArguments();
            modelClass = (Class<T>) params[0];
        } else {
            modelClass = null;
        }
    }

    /**
     * Empties the table, then drops its sqlite_sequence entry so AUTOINCREMENT ids restart from 1;
     * neither statement runs in a transaction.
     */
    public static void truncate(Class<? extends Model> type) {
        TableInfo info = Cache.getTableInfo(type);
        ActiveAndroid.execSQL("delete from " + info.getTableName() + ";");
        ActiveAndroid.execSQL("delete from sqlite_sequence where name='" + info.getTableName() + "';");
    }

    public void deleteAll() {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(modelClass).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void deleteByDid(String did) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(modelClass).where("did = ?", did).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void delete(T btEntity) {
        ActiveAndroid.beginTransaction();
        try {
            btEntity.delete();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void deleteByDidChecked(String did) {
        try {
            ActiveAndroid.beginTransaction();
            new Delete().from(modelClass).where("did=?", did).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Runs outside a transaction, unlike the other delete helpers.
     */
    public void deleteById(long btEntityKey) {
        new Delete().from(modelClass).where("id=?", Long.valueOf(btEntityKey)).execute();
    }

    public void save(T t) {
        ActiveAndroid.beginTransaction();
        try {
            t.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void saveAll(List<T> list) {
        ActiveAndroid.beginTransaction();
        try {
            // A null list commits an empty transaction; a failing save throws before the success
            // mark, undoing the saves already made.
            if (list != null) {
                for (T t : list) {
                    t.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public List<T> findAll() {
        return new Select().from(modelClass).execute();
    }

    public List<T> findByDid(String did) {
        return new Select().from(modelClass).where("did=?", did).execute();
    }

    public T findOneByDid(String did) {
        // Returns the first match in unspecified order, or null.
        return new Select().from(modelClass).where("did=?", did).executeSingle();
    }

    public List<T> listByDid(String did) {
        return new Select().from(modelClass).where("did=?", did).execute();
    }

    public List<T> findPageByDid(String did, int offset) {
        // Pages of 1000 rows ordered by id, where offset counts rows: offset 2000 returns the
        // third page.
        return new Select().from(modelClass).where("did=?", did).orderBy("id ASC").limit(1000).offset(offset).execute();
    }

}
