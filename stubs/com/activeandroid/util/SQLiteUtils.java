// Small replacement for ActiveAndroid (not served by any registry): runs SQL with its values bound as
// parameters, and turns field and argument values into what SQLite stores.
package com.activeandroid.util;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Model;

import java.util.Date;

public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    /** Dates as milliseconds, enums by name, entities by row id; other values as they are. */
    public static Object toSqlValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        return value;
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, final Object[] args) {
        Log.i(sql);
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, toSqlValue(args[i]));
                }
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, sql, null, null);
    }

    private static SQLiteStatement compile(SQLiteDatabase db, String sql, Object[] args) {
        Log.i(sql);
        SQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, toSqlValue(args[i]));
        }
        return statement;
    }

    /** Runs an UPDATE or DELETE; returns the number of rows it changed. */
    public static int executeUpdateDelete(SQLiteDatabase db, String sql, Object[] args) {
        SQLiteStatement statement = compile(db, sql, args);
        try {
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /** Runs an INSERT; returns the new row id. */
    public static long executeInsert(SQLiteDatabase db, String sql, Object[] args) {
        SQLiteStatement statement = compile(db, sql, args);
        try {
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
