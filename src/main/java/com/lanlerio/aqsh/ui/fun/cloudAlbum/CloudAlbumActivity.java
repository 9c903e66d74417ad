/*
 * Hosts a single CloudAlbumFragment under a title bar and offers the back key to it first, so that
 * back leaves edit mode before it closes the screen.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router("cloud_album")
public class CloudAlbumActivity extends BaseActivity {

    /**
     * Attached only on a fresh start; after recreation the fragment manager restores its own
     * instance, and this one stays unattached.
     */
    private  final CloudAlbumFragment fragment = new CloudAlbumFragment();

    @Override
    public String getTitleString() {
        return getString(R.string.cloud_album);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_content_titlebar;
    }

    /**
     * Lets the hosted fragment reach the title bar's right-hand text, which it uses as its edit
     * button.
     */
    public TextView getRightTextView() {
        return (TextView) findViewById(R.id.tv_right);
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    public void onBackPressed() {
        Fragment attached = getSupportFragmentManager().findFragmentById(R.id.container);
        CloudAlbumFragment current = attached instanceof CloudAlbumFragment
                ? (CloudAlbumFragment) attached : fragment;
        // handleBackPressed returns true when it used the key to leave edit mode; otherwise the
        // default back handling runs.
        if (!current.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipping the add on restore avoids stacking a second fragment over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
