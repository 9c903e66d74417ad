// Small replacement for ActiveAndroid (not served by any registry): new Delete().from(Entity.class)
// .where(..).execute() deletes the matching rows of an entity's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
