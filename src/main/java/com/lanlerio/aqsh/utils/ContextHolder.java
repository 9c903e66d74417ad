/*
 * Keeps a single static instance that holds a Context and the default locale and language read
 * when it is first created.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;

import java.util.Locale;

public class ContextHolder {

    private static ContextHolder instance;
    private Context context;
    private String language;
    private Locale locale;

    private ContextHolder(Context context) {
        this.locale = Locale.getDefault();
        this.language = locale.getLanguage();
        this.context = context;
    }

    public static void initialize(Context context) {
        // Only the first call builds it.
        if (instance == null) {
            instance = new ContextHolder(context);
        }
    }
}
