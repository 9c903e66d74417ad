// Small replacement for ActiveAndroid (not served by any registry): holds the context, the open database
// and what is known of each entity's table. A table is created (CREATE TABLE IF NOT EXISTS) the first time
// its entity class is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps no entity cache, unlike ActiveAndroid, which hands back one shared instance per type and
 * id, so each query here builds new objects.
 */
public final class Cache {

    private static volatile Context sContext;
    private static volatile DatabaseHelper sDatabaseHelper;

    private static final Map<Class<? extends Model>, TableInfo> sTableInfos = new ConcurrentHashMap<>();
    /** Tables whose CREATE was committed (made outside a transaction). */
    private static final Set<String> sCreatedTables = ConcurrentHashMap.newKeySet();

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        if (sDatabaseHelper != null) {
            Log.i("ActiveAndroid already initialized.");
            return;
        }
        sContext = configuration.getContext();
        sDatabaseHelper = new DatabaseHelper(configuration);
        openDatabase();
        Log.i("ActiveAndroid initialized successfully.");
    }

    public static synchronized void dispose() {
        closeDatabase();
        clear();
        sDatabaseHelper = null;
        sContext = null;
    }

    public static void clear() {
        sTableInfos.clear();
        sCreatedTables.clear();
    }

    public static SQLiteDatabase openDatabase() {
        DatabaseHelper helper = sDatabaseHelper;
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void closeDatabase() {
        if (sDatabaseHelper != null) {
            sDatabaseHelper.close();
        }
        sCreatedTables.clear();
    }

    public static Context getContext() {
        return sContext;
    }

    /** The table of an entity class; its table is created in the database if it is not there yet. */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTableInfos.put(type, info);
        }
        if (!sCreatedTables.contains(info.getTableName())) {
            SQLiteDatabase db = openDatabase();
            String sql = info.getCreateTableSql();
            Log.i(sql);
            db.execSQL(sql);
            // Made inside a transaction, the table goes away again if that transaction is rolled
            // back, so it is only remembered once made outside of one.
            if (!db.inTransaction()) {
                sCreatedTables.add(info.getTableName());
            }
        }
        return info;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Configuration configuration) {
            super(configuration.getContext(), configuration.getDatabaseName(), null, configuration.getDatabaseVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are made when their entity class is first used.
        }

        /**
         * Empty, unlike ActiveAndroid, which runs the migration scripts in assets/migrations, so a
         * higher version alters no table here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
