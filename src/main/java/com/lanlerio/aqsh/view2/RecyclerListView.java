/*
 * Navigator view that exposes its RecyclerView and a MapController, so a controller can drive the
 * list.
 */
package com.lanlerio.aqsh.view2;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import map.view.MapController;

public interface RecyclerListView extends ActivityNavigator {
    RecyclerView getRecyclerView();
    MapController getPresenter();
}
