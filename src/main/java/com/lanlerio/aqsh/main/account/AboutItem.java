package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Account menu entry labeled about; opens the account/about route with no extras.
 */
public class AboutItem extends AccountMenuItem {

    public AboutItem(Context context) {
        super(context, R.string.about, R.drawable.about);
    }

    @Override
    public void onSelect() {
        Routers.open(getContext(), "SecurityGuard://account/about");
    }
}
