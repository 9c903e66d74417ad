// Stand-in for SQLCipher's SQLiteDatabase: its native library cannot load on a JVM, so loadLibs does
// nothing. The ActiveAndroid replacement in stubs/com/activeandroid keeps the database in plain SQLite.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    public static synchronized void loadLibs(Context context) {
    }
}
