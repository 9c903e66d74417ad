// Small replacement for ActiveAndroid (not served by any registry): marks an entity class as a table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String DEFAULT_ID_NAME = "Id";

    /** Table name. */
    String name();

    /** Name of the autoincrement row id column. */
    String id() default DEFAULT_ID_NAME;
}
