// Small replacement for ActiveAndroid (not served by any registry): base of the entity classes. save()
// inserts a new row (the table's autoincrement id becomes getId()) or updates the row of getId(); a unique
// column declared with onUniqueConflict = REPLACE makes SQLite replace the row holding the same value.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.util.SQLiteUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {

    private Long mId = null;

    public Model() {
    }

    public Long getId() {
        return mId;
    }

    public Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try {
            for (Field field : info.getFields()) {
                columns.add(TableInfo.quote(info.getColumnName(field)));
                values.add(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = TableInfo.quote(info.getTableName());
        String idName = TableInfo.quote(info.getIdName());
        if (mId != null) {
            StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append("=?");
            }
            sql.append(" WHERE ").append(idName).append("=?");
            List<Object> args = new ArrayList<>(values);
            args.add(mId);
            // When this UPDATE matches no row, the code below inserts the entity again under its
            // old id, where ActiveAndroid's save would leave the row missing.
            if (columns.isEmpty() || SQLiteUtils.executeUpdateDelete(db, sql.toString(), args.toArray()) > 0) {
                return mId;
            }
            // The row of this id is gone: store it again under the same id.
            columns.add(0, idName);
            values.add(0, mId);
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table);
        if (columns.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" (").append(String.join(", ", columns)).append(") VALUES (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            sql.append(')');
        }
        mId = SQLiteUtils.executeInsert(db, sql.toString(), values.toArray());
        return mId;
    }

    /**
     * Neither delete nor save sends a change notification, unlike ActiveAndroid, which notifies
     * the content resolver of the row's URI after each.
     */
    public void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteUtils.executeUpdateDelete(Cache.openDatabase(), "DELETE FROM " + TableInfo.quote(info.getTableName())
                + " WHERE " + TableInfo.quote(info.getIdName()) + "=?", new Object[]{mId});
    }

    /** Fills this entity from the current row of a cursor over its table. */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Field field : info.getFields()) {
                int index = cursor.getColumnIndex(info.getColumnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                    continue;
                }
                field.set(this, readValue(cursor, index, type));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (Date.class.isAssignableFrom(type)) {
            return new Date(cursor.getLong(index));
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class) type, cursor.getString(index));
        }
        if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        // Fields typed as another Model, or needing a TypeSerializer, fail here; ActiveAndroid
        // loads these as the related entity by id or through the registered serializer.
        throw new IllegalArgumentException("No column type for " + type.getName());
    }
}
