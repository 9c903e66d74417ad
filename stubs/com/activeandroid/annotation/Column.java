// Small replacement for ActiveAndroid (not served by any registry): marks an entity field as a table column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    /** Column name; empty means the field name. */
    String name() default "";

    boolean unique() default false;

    /** What SQLite does when a row with the same unique value is stored. */
    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
