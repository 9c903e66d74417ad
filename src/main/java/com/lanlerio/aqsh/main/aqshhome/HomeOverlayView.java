/*
 * Contract for a view that exposes its content container, takes a progress offset, and shows a
 * title, status text and count.
 */
package com.lanlerio.aqsh.main.aqshhome;

import android.view.ViewGroup;

import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

public interface HomeOverlayView extends ActivityOpener {

    ViewGroup getContentContainer();

    void setProgress(float offset);

    void showTitle(String text);

    void showStatusText(String text);

    void showCount(int count);
}
