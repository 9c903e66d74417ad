/*
 * View contract the presenter uses to hand the list of on/off entries to the page for display.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface OnOffView extends ActivityNavigator {

    void showOnOffList(List<OnOffInfo> list);

}
