/*
 * Re-exports the app module's toast_frame drawable id under this package.
 */
package com.lanlerio.util;

public final class R$drawable {
    private R$drawable(){}

    public static final int toast_frame = com.lanlerio.aqsh.R.drawable.toast_frame;
}
