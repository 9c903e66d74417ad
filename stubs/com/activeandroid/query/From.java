// Small replacement for ActiveAndroid (not served by any registry): the FROM part of a Select or Delete,
// with its where/and conditions (values bound as parameters), order, limit and offset.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.util.SQLiteUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mOrderBy;
    private Object mLimit;
    private Object mOffset;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append(clause);
        if (args != null) {
            Collections.addAll(mArguments, args);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public From limit(String limit) {
        mLimit = limit;
        return this;
    }

    public From offset(int offset) {
        mOffset = offset;
        return this;
    }

    public From offset(String offset) {
        mOffset = offset;
        return this;
    }

    private String tableName() {
        return TableInfo.quote(Cache.getTableInfo(mType).getTableName());
    }

    private String tail(List<Object> args) {
        StringBuilder sql = new StringBuilder();
        args.addAll(mArguments);
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null || mOffset != null) {
            sql.append(" LIMIT ?");
            args.add(mLimit != null ? mLimit : -1);
        }
        if (mOffset != null) {
            sql.append(" OFFSET ?");
            args.add(mOffset);
        }
        return sql.toString();
    }

    /**
     * A Select returns its rows as entities. A Delete deletes the matching rows (order, limit and offset
     * are not used) and returns null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = Cache.openDatabase();
        List<Object> args = new ArrayList<>();
        if (mDelete) {
            String sql = "DELETE FROM " + tableName();
            if (mWhere.length() > 0) {
                sql += " WHERE " + mWhere;
                args.addAll(mArguments);
            }
            // No change notification follows, unlike ActiveAndroid, which notifies the table's
            // content URI after a delete.
            SQLiteUtils.executeUpdateDelete(db, sql, args.toArray());
            return null;
        }
        String sql = "SELECT * FROM " + tableName() + tail(args);
        List<T> entities = new ArrayList<>();
        Cursor cursor = SQLiteUtils.rawQuery(db, sql, args.toArray());
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model entity = constructor.newInstance();
                entity.loadFromCursor(cursor);
                entities.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + mType.getName() + " from a row", e);
        } finally {
            cursor.close();
        }
        return entities;
    }

    /** The first row (the query limited to one row), or null. */
    public <T extends Model> T executeSingle() {
        mLimit = 1;
        List<T> entities = execute();
        return entities == null || entities.isEmpty() ? null : entities.get(0);
    }

    /** The number of matching rows. */
    public int count() {
        List<Object> args = new ArrayList<>();
        String sql = "SELECT COUNT(*) FROM " + tableName() + tail(args);
        Cursor cursor = SQLiteUtils.rawQuery(Cache.openDatabase(), sql, args.toArray());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
