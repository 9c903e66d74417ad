// Small replacement for ActivityRouter: marks an activity with the route paths it opens for and the
// URL parameters that arrive as int, boolean or string extras. The route table itself is the project's
// RouterMapping (read by Routers).
package com.github.mzule.activityrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Router {
    // Only string, int and boolean params exist here; ActivityRouter's annotation also has long,
    // float, double and transfer params.
    String[] value();

    String[] stringParams() default "";

    String[] intParams() default "";

    String[] booleanParams() default "";
}
