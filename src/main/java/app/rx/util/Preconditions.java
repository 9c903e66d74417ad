/*
 * Throws NullPointerException with the given message when value is null; otherwise returns value,
 * so it can be used inline.
 */
package app.rx.util;

import java.util.Objects;

/**
 * Preconditions 检查
 */

public final class Preconditions {

    public static <T> T checkNotNull(T value, String message) {
        return Objects.requireNonNull(value, message);
    }

}
