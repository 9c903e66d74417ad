/*
 * Smaller navigation contract: open an activity by name, or open a Uri for a result.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

public interface ActivityOpener extends PageView {
    /**
     * 打开Activity
     */
    boolean open(String activityName);

    boolean openForResult(Uri uri, int requestCode);

    @Override
    FragmentActivity getActivity();
}
