package com.lanlerio.whitelist.contract;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * The whitelist-not-active page's presenter: it handles the enable button itself.
 */
public interface WhitelistNotActiveAction extends PageLifecycle {
}
