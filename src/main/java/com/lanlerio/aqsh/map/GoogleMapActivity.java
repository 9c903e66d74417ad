/*
 * Standalone map screen opened through the router path "home/map". It places MapFragment, created
 * with fromHome false so its title bar stays visible, into the layout's container.
 */
package com.lanlerio.aqsh.map;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

/**
 * 谷歌地图独立界面
 *
 */
@Router("home/map")
public class GoogleMapActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 显示谷歌地图碎片
        toFragment(R.id.container, MapFragment.newInstance(false), false);
    }


    @Override
    public int getLayoutId() {
        return R.layout.act_content;
    }
}
