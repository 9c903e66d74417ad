/*
 * Hands the presenter the enable button to wire up, and a way to open the active page.
 */
package com.lanlerio.whitelist.contract;

import android.widget.Button;

import com.lanlerio.aqsh.ui.common.core.PageView;

/**
 * The whitelist-not-active page as its presenter sees it.
 */
public interface WhitelistNotActiveView extends PageView {

    Button getEnableButton();

    void openActivePage();
}
