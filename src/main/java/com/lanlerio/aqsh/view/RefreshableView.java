/*
 * Navigator page contract that adds a single refreshUI callback for redrawing its content.
 */
package com.lanlerio.aqsh.view;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface RefreshableView extends ActivityNavigator{


    void refreshUI();

}
