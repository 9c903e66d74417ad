// Small replacement for ActiveAndroid (not served by any registry): opens the app's database and runs
// transactions and raw SQL on it. Tables are made from the @Table/@Column entity classes (see TableInfo).
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.util.Log;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration, boolean loggingEnabled) {
        Log.setEnabled(loggingEnabled);
        Cache.initialize(configuration);
    }

    public static void dispose() {
        Cache.dispose();
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static boolean inTransaction() {
        return getDatabase().inTransaction();
    }

    /**
     * Tables appear only once their entity class is used, so raw SQL may find none yet, whereas
     * ActiveAndroid makes them all with the database.
     */
    public static void execSQL(String sql) {
        Log.i(sql);
        getDatabase().execSQL(sql);
    }

    public static void execSQL(String sql, Object[] bindArgs) {
        Log.i(sql);
        getDatabase().execSQL(sql, bindArgs);
    }
}
