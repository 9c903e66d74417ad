// Small replacement for ActiveAndroid (not served by any registry): new Update(Entity.class)
// .set("a=?, b=?", ..).where("c=?", ..).execute() updates the matching rows, values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Update {

    private final Class<? extends Model> mType;
    private String mSet;
    private final List<Object> mSetArguments = new ArrayList<>();
    private String mWhere;
    private final List<Object> mWhereArguments = new ArrayList<>();

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    public Update set(String set, Object... args) {
        mSet = set;
        mSetArguments.clear();
        if (args != null) {
            Collections.addAll(mSetArguments, args);
        }
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        mWhereArguments.clear();
        if (args != null) {
            Collections.addAll(mWhereArguments, args);
        }
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + TableInfo.quote(Cache.getTableInfo(mType).getTableName()) + " SET " + mSet;
        List<Object> args = new ArrayList<>(mSetArguments);
        if (mWhere != null) {
            sql += " WHERE " + mWhere;
            args.addAll(mWhereArguments);
        }
        SQLiteUtils.executeUpdateDelete(Cache.openDatabase(), sql, args.toArray());
    }
}
