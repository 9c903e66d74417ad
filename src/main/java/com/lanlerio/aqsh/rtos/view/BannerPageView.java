/*
 * Page exposing a title label, a banner image, three lists, and header and footer views for
 * another class to fill.
 */
package com.lanlerio.aqsh.rtos.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface BannerPageView extends PageView {
    TextView getTitleLabel();
    ImageView getBannerView();
    RecyclerView getFirstList();
    RecyclerView getSecondList();
    RecyclerView getMainList();
    View getFooterView();
    View getHeaderView();
}
