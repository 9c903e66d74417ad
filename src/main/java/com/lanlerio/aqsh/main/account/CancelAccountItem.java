package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class CancelAccountItem extends AccountMenuItem {

    public CancelAccountItem(Context context) {
        super(context, R.string.question_cancellation_account, R.drawable.me_icon_personal_destroy_account);
    }

    @Override
    public void onSelect() {
        // Opens the cancellation_account screen directly; no confirmation is shown here, unlike
        // LogoutItem's dialog.
        Routers.open(getContext(), "SecurityGuard://cancellation_account");
    }
}
