/*
 * Contract through which the settings screen exposes its refresh layout, its recycler, and a
 * device reload that signals completion through Callback2.
 */
package com.lanlerio.aqsh.ui.fun.deviceset;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

public interface SettingView extends ActivityNavigator {

    SwipeToLoadLayout getSwipeToLoadLayout();

    RecyclerView getRecyclerView();

    void resetDeviceInfo(Callback2 callback2);
}
