/*
 * Caches the resources, the display metrics and the default keyboard height in pixels from a
 * dimension resource. getKeyboardHeight returns 0 until init runs, and KeyboardHelper copies the
 * value once when its class loads.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage.keySoft;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanlerio.dawoodwatches.R;

public class KeyboardMetrics {
    private static Resources resources;
    private static int keyboardHeight;
    private static DisplayMetrics displayMetrics;

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        resources = context.getResources();
        keyboardHeight = context.getResources().getDimensionPixelSize(R.dimen.default_keyboard_height);
    }
}
