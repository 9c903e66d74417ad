// Small replacement for ActiveAndroid (not served by any registry): number parsing helper.
package com.activeandroid.util;

public final class ParserUtils {

    private ParserUtils() {
    }

    /** The int in the text (surrounding spaces ignored), or 0 when there is none. */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
