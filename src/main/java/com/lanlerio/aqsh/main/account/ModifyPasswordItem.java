package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Account menu entry for changing the password; opens account/modifyPassword with no extras.
 */
public class ModifyPasswordItem extends AccountMenuItem {

    public ModifyPasswordItem(Context context) {
        super(context, R.string.modify_password, R.drawable.me_icon_personal_modify_pwd);
    }

    @Override
    public void onSelect() {
        Routers.open(getContext(), "SecurityGuard://account/modifyPassword");
    }
}
