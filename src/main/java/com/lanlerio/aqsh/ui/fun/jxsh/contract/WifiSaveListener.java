/*
 * Callback that hands back a saved entry's chosen icon position and nickname.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

public interface WifiSaveListener {

    void onWifiSaved(int iconPosition, String nickname);

}
