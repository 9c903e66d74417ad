/*
 * Extends PageLifecycle, so the page drives this presenter through its lifecycle calls plus these
 * two user actions.
 */
package com.lanlerio.whitelist.contract;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * What the whitelist-active page asks of its presenter: reload the refused-call records, or switch
 * the whitelist off.
 */
public interface WhitelistActiveAction extends PageLifecycle {

    void refresh();

    void disableWhitelist();
}
