/*
 * Re-exports the app module's app_name string id under this package.
 */
package com.lanlerio.util;

public final class R$string {
    private R$string(){

    }
    public static  final int app_name = com.lanlerio.aqsh.R.string.app_name;
}
