/*
 * Shows the find-watch screen: it sets the page title and forwards a tap on its single button to
 * the presenter, which shows the find-watch dialog.
 */
package com.lanlerio.aqsh.ui.fun.findwatch.view;

import android.os.Bundle;
import android.view.View;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.h.b.lookforwatch.presenter.LookForWatchPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

/**
 * description : 查找手表
 */
@Router("device/findWatch")
public class LookForWatchActivity extends BaseActivity<LookForWatchPresenter> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.find_device);

        findViewById(R.id.btn_look_for_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and whatever follows it are handled by the presenter, not by this
                // activity.
                mAction.showLookForWatchDialog();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_look_for_watch;
    }

    @Override
    public LookForWatchPresenter getAction() {
        // A new presenter is built on each call, bound to this activity.
        return new LookForWatchPresenter(this);
    }
}
