/*
 * Presenter for WifiActivity that only passes the view to BaseAction and adds no requests.
 */
package com.lanlerio.aqsh.ui.fun.wifi.presenter;

import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.wifi.WifiView;

public class WifiPresenter extends BaseAction<WifiView> {
	public WifiPresenter(WifiView view) {
		super(view);
	}
}
