/*
 * Logout entry in the account menu. Selecting it first shows a confirmation dialog, and only
 * confirming runs logout. Logout unsubscribes notifications, logs out of calls when needed, and
 * overwrites the saved auto-login password. It then posts an EmptyHolder event, broadcasts
 * ACTION_FINISH and starts the login route.
 */
package com.lanlerio.aqsh.main.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.event.extra.EmptyHolder;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.util.PreferenceStore;

public class LogoutItem extends AccountMenuItem {

    public LogoutItem(Context context) {
        // Uses the two-argument constructor, so this item's icon resource is 0.
        super(context, R.string.login_out);
    }

    public void logout() {
        NotifyReceiver.sendUnsubscribe(getContext());
        if (AQSHApplication.featureEnabled && JcCallManager.getInstance().client.getState() == 3) {
            CallHelper.logoutIfLoggedIn();
        }

        AppHelper.saveAutoLoginPassword("", PreferenceStore.getInstance(getContext()));
        // Both boolean extras are set before the event post and the ACTION_FINISH broadcast; the
        // login activity is started last.
        Intent intent = Routers.resolve(getContext(), "SecurityGuard://login");
        intent.putExtra("KEY_AUTO_LOGIN_STOP", true);
        intent.putExtra("FROM_OUT_LOGIN", true);
        EventBus.getInstance().post(new EmptyHolder());
        getContext().sendBroadcast(new Intent("ACTION_FINISH"));
        getContext().startActivity(intent);
    }

    private void showLogoutDialog() {
        SgAlertDialog.newInstance(getContext().getString(R.string.login_out_tip), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        }).show(((BaseActivity) getContext()).getSupportFragmentManager(), null);
    }

    @Override
    public void onSelect() {
        showLogoutDialog();
    }

    /**
     * Returns 2 instead of the base class's 1, which sets this entry apart from the other account
     * items.
     */
    @Override
    public int getType() {
        return 2;
    }
}
