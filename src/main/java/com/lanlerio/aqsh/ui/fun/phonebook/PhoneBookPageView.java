/*
 * Managed-activity view that maps a tag to an index and exposes its content view.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.view.View;

import com.lanlerio.aqsh.ui.common.core.ManagedActivity;

public interface PhoneBookPageView extends ManagedActivity {
    int getIndexOf(String tag);

    View getContentView();
}
