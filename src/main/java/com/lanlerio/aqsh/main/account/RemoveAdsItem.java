package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class RemoveAdsItem extends AccountMenuItem {

    public RemoveAdsItem(Context context) {
        super(context, R.string.buy_member_remove_adv, R.drawable.me_icon_personal_remove_adv);
    }

    @Override
    public void onSelect() {
        // The remove-ads entry routes to the buyMember screen; its title resource is
        // buy_member_remove_adv.
        Routers.open(getContext(), "SecurityGuard://buyMember");
    }
}
