/*
 * Lets the presenter enable or disable the page's button, show the protecting state and the
 * refused-call count, fill the record list and switch to the not-active page.
 */
package com.lanlerio.whitelist.contract;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.common.core.PageView;

/**
 * The whitelist-active page as its presenter sees it.
 */
public interface WhitelistActiveView extends PageView {

    void setButtonEnabled(boolean enabled);

    void showProtecting();

    void showInterceptCount(int number);

    /**
     * The device whose records are shown (named apart from Context.getDeviceId, which is an int).
     */
    String getDeviceDid();

    RecyclerView getRecordList();

    void openNotActivePage();
}
