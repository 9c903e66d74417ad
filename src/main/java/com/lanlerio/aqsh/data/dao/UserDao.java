/*
 * Keeps the single signed-in User in the local database: saving a user first empties the table, so
 * a lookup without filters finds that user.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.User;

public class UserDao extends BaseDao {

    /**
     * Truncation and insert share one transaction, so if the save fails the old user row is not
     * lost.
     */
    public void saveUser(User user) {
        ActiveAndroid.beginTransaction();
        try {
            truncate(User.class);
            user.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Matches on the loginname column; returns null when no row matches.
     */
    public User findByLoginName(String loginname) {
        User user = new Select().from(User.class).where("loginname=?", loginname).executeSingle();
        return user;

    }

    /**
     * Relies on saveUser leaving at most one row, so the first row is the current user.
     */
    public User findCurrentUser() {
        User user = new Select().from(User.class).executeSingle();
        return user;
    }
}
