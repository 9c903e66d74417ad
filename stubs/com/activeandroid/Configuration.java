// Small replacement for ActiveAndroid (not served by any registry): where the database lives.
// setDatabasePwd is kept, but the replacement stores the database in plain SQLite (SQLCipher's native
// library cannot load on a JVM), so the password does not encrypt anything.
package com.activeandroid;

import android.content.Context;

public class Configuration {

    public static final String DEFAULT_DATABASE_NAME = "Application.db";
    public static final int DEFAULT_DATABASE_VERSION = 1;

    private final Context mContext;
    private final String mDatabaseName;
    private final int mDatabaseVersion;
    private final String mDatabasePwd;

    private Configuration(Context context, String databaseName, int databaseVersion, String databasePwd) {
        mContext = context;
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
        mDatabasePwd = databasePwd;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    public String getDatabasePwd() {
        return mDatabasePwd;
    }

    public static class Builder {

        private final Context mContext;
        private String mDatabasePwd;

        public Builder(Context context) {
            Context app = context.getApplicationContext();
            mContext = app != null ? app : context;
        }

        public Builder setDatabasePwd(String databasePwd) {
            mDatabasePwd = databasePwd;
            return this;
        }

        /**
         * Name and version are always these defaults, unlike ActiveAndroid, whose builder also
         * takes them from setters or the AA_DB_NAME and AA_DB_VERSION manifest entries.
         */
        public Configuration create() {
            return new Configuration(mContext, DEFAULT_DATABASE_NAME, DEFAULT_DATABASE_VERSION, mDatabasePwd);
        }
    }
}
