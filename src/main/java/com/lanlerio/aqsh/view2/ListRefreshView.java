/*
 * Refresh page that also exposes its list and footer views.
 */
package com.lanlerio.aqsh.view2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ListRefreshView extends RefreshView {
    RecyclerView getRecyclerView();
    View getFooterView();
}
