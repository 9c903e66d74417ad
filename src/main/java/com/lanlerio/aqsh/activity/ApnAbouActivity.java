/*
 * Static about page for APN settings, reached through the apn/about route and showing a fixed
 * layout under a fixed title.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router("apn/about")
public class ApnAbouActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from getTitleRes, so overriding that method changes it.
        setTitleBarTitle(getTitleRes());
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_apn_about;
    }

    public int getTitleRes() {
        return R.string.apn_about;
    }
}
