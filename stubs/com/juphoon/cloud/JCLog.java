// Stand-in for the Juphoon JC SDK: SDK log. Lines go to android.util.Log; an upload has no log server here and
// only records the tag it was asked for.
package com.juphoon.cloud;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JCLog {
    /** Tags of the uploads asked for, in order. */
    private static final List<String> uploadedTags = new ArrayList<>();

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(Locale.getDefault(), format, args));
    }

    public static void uploadLog(String tag) {
        uploadedTags.add(tag);
    }
}
