/*
 * Saves a User through UserDao and reads it back by login name with a second DAO instance. The
 * test then opens the app's "Application.db" file directly, read-only, and queries t_user. That
 * confirms the row is on disk in the database the application opened at start.
 */
package com.lanlerio.aqsh.data.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.data.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {
    @Test
    public void savedUserIsReadBackFromTheDatabaseTheAppOpened() {
        User user = new User();
        user.userId = 42;
        user.loginname = "parent@example.com";
        user.nickname = "Mum";
        // Separate UserDao instances save and read, so the read cannot rely on anything held by
        // the saving object.
        new UserDao().saveUser(user);

        User back = new UserDao().findByLoginName("parent@example.com");
        assertEquals(42, back.userId);
        assertEquals("Mum", back.nickname);
        // the row is in the database file AQSHApplication opened at start
        SQLiteDatabase file = SQLiteDatabase.openDatabase(AppDriver.app().getDatabasePath("Application.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The id is bound as the string "42" for the user_id placeholder.
        try (Cursor cursor = file.rawQuery("SELECT nickname FROM t_user WHERE user_id=?", new String[]{"42"})) {
            // With no matching row, moveToFirst returns false and getString throws, which fails
            // the test.
            cursor.moveToFirst();
            assertEquals("Mum", cursor.getString(0));
        } finally {
            // The cursor is closed by try-with-resources before this finally closes the database.
            file.close();
        }
    }
}
