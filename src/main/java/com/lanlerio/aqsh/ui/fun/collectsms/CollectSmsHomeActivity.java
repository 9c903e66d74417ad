/*
 * Creates CollectSmsPresenter as its action and implements CollectSmsView only for the settings
 * reply. The start button sends setting 1, and when the presenter reports success,
 * onSettingUpdated opens the list page by route.
 */
package com.lanlerio.aqsh.ui.fun.collectsms;

import android.view.View;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.CollectSmsListDataEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.collectsms.action.CollectSmsPresenter;
import com.lanlerio.aqsh.ui.fun.collectsms.view.CollectSmsView;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

/**
 * Shown while SMS collection is off for the current device: it explains the function and turns it
 * on (open 1). Once on, the list of collected messages opens in its place.
 */
@Router("collect_sms_home")
public class CollectSmsHomeActivity extends BaseActivity<CollectSmsPresenter> implements CollectSmsView {

    /**
     * A new presenter is made on each call, with this page as its view.
     */
    @Override
    public CollectSmsPresenter getAction() {
        return new CollectSmsPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_collect_sms_home;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.collect_sms_home_title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.btn_collect_sms_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 is the value that switches collection on; the list page sends 2 to switch it
                // off.
                mAction.updateSmsSetting(1);
            }
        });
    }

    @Override
    public void showSmsList(List<CollectSmsListDataEntry> data) {
        // This page lists nothing.
    }

    @Override
    public void onSettingUpdated() {
        // The presenter finishes this page right after, so Back leads past it.
        open("SecurityGuard://collect_sms_list");
    }
}
