/*
 * Page view that exposes its RecyclerView so a controller can fill it.
 */
package com.lanlerio.aqsh.view.timezone;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface VoiceListView extends PageView {
    RecyclerView getRecyclerView();
}
