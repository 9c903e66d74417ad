package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Account menu entry for personal info; opens the account/personal route with no extras.
 */
public class PersonalInfoItem extends AccountMenuItem {

    public PersonalInfoItem(Context context) {
        super(context, R.string.personal_info, R.drawable.me_icon_personal_data);
    }

    @Override
    public void onSelect() {
        Routers.open(getContext(), "SecurityGuard://account/personal");
    }
}
