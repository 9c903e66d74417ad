/*
 * Page view that supplies a container FrameLayout and a URL string.
 */
package com.lanlerio.aqsh.view2;

import android.widget.FrameLayout;

import com.lanlerio.aqsh.ui.common.core.PageView;

public interface WebPageView extends PageView {
    FrameLayout getContainer();

    String getUrl();
}
