/*
 * Page view contract extended with navigation: reading the launching Intent, opening activities by
 * Uri or by name, optionally with a request code for a result, getting resource text and
 * finishing.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

public interface ActivityNavigator extends PageView {

    Intent getIntent();

    /**
     * 打开Activity
     */
    boolean open(Uri uri);

    /**
     * 打开Activity
     */
    boolean open(String activityName);

    boolean openForResult(Uri uri,int requestCode);

    boolean openForResult(String activityName,int requestCode);

    CharSequence getText(int resid);

    void finish();

    @Override
    FragmentManager getSupportFragmentManager();

}
