/*
 * Entry screen that shows the current user's name and avatar and opens the code screen when its
 * entry row is tapped.
 */
package com.lanlerio.aqsh.ui.fun.bdwp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;

@Router("bd_wp_first")
public class BdWpFirstActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.act_bd_wp_first;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.fun_wp);
    }

    @Override
    protected void initViews() {
        super.initViews();

        ImageView igPjImg = (ImageView) findViewById(R.id.iv_headimg);

        TextView tvNickname = (TextView) findViewById(R.id.tv_nickname);
        User user = getApp().getCurrentUser();
        // The nickname field shows the current user's guardian value.
        tvNickname.setText(user.guardian);

        AppHelper.loadUserAvatar(getContext(), user, igPjImg, getApp().getCurrentDevice(), false);

        // Only the code entry can be reached: the photo row is hidden and gets no listener.
        findViewById(R.id.layout_wp_photo).setVisibility(View.GONE);
        findViewById(R.id.layout_wp_dh).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.layout_wp_dh:
               // The path after the scheme is the same as BdDhCodeActivity's @Router value.
               open("SecurityGuard://bd_wp_dhcode");
               break;
       }
    }
}
