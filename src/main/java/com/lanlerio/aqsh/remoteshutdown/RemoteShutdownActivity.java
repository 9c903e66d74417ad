/*
 * Shows one screen for three device commands, chosen by the routed int PARAM: 1 selects factory
 * reset, 2 selects remote power on, and any other value selects remote shutdown. getTitleString
 * reads that value into type. initViews then uses type to pick the button image, the tip text and
 * the confirmation dialog wording. Confirming the dialog logs the matching analytics event and
 * passes the app's current device to the matching presenter method.
 */
package com.lanlerio.aqsh.remoteshutdown;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import lib.common.stats.Analytics;

/**
 * Routes register one int parameter, which is read back from the intent as PARAM; when it is
 * absent the value falls back to 0, which gives the shutdown variant.
 */
@Router(value = "device/remoteShutdown", intParams = "PARAM")
public class RemoteShutdownActivity extends BaseActivity<RemoteShutdownAction> implements RemoteShutdownView {

    @Override
    public RemoteShutdownAction getAction() {
        // Each call builds a new presenter bound to this activity as its view.
        return new RemoteShutdownPresenter(this);
    }

    // 1 = factory reset, 2 = remote power on, anything else = remote shutdown
    private int type;

    @Override
    public String getTitleString() {
        // type is assigned only here, so initViews depends on this method running first; if it has
        // not run, type stays 0 and the screen shows the shutdown variant.
        type = getIntent().getIntExtra("PARAM", 0);
        if (type == 1) {
            return getString(R.string.factory_default1);
        } else if (type == 2) {
            return getString(R.string.app_remote_open);
        }
        return getString(R.string.remote_shutdown);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // One button serves all three modes; in shutdown mode it keeps the image set in the
        // layout.
        View view = findViewById(R.id.btn_ok);
        if (type == 1) {
            ((ImageButton)view).setImageResource(R.drawable.factory_default_btn);
        } else if (type == 2) {
            ((ImageButton)view).setImageResource(R.drawable.app_remote_open_btn);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message follows type: 2 gives the power on tip, 1 the factory reset tip, and
                // any other value, e.g. 0, the shutdown tip; only shutdown gets a dialog title,
                // the cancel button is hidden and the close icon is shown.
                SgAlertDialog.newInstance(getString(type == 2 ? R.string.app_remote_open_tip : (type == 1 ? R.string.factory_default_tip : R.string.remote_shutdown_tip)),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Analytics are logged before the command is sent, and each branch
                                // reads the app's current device at the moment the user confirms.
                                if (type == 1) {
                                    Analytics.logFactoryDefault(RemoteShutdownActivity.this);
                                    mAction.sendFactoryDefault(getApp().getCurrentDevice());
                                } else if (type == 2) {
                                    Analytics.logRemoteOpen(RemoteShutdownActivity.this);
                                    mAction.sendRemoteOpen(getApp().getCurrentDevice());
                                } else {
                                    Analytics.logRemoteShutdown(RemoteShutdownActivity.this);
                                    mAction.sendShutdown(getApp().getCurrentDevice());
                                }
                            }
                        }
                ).setCancelVisible(false)
                        .setCloseVisible(true)
                        .setEnsureTextColor(R.color.themeTextColor2)
                        .setIconClose(R.drawable.dialog_ic_close2)
                        .setTitle(type == 2 || type == 1 ? "" : getString(R.string.remote_shutdown))
                        .show(getSupportFragmentManager(), null);
            }
        });

        // The tip follows the same type split as the title and the button.
        TextView textView = (TextView) findViewById(R.id.tv_tip);
        if (type == 1) {
            textView.setText(R.string.format_factory_default);
        } else if (type == 2) {
            textView.setText(R.string.app_format_remote_open);
        } else {
            try {
                // The shutdown tip formats the current device's nickname, shortened by
                // StringHelper.ellipsize, into the message.
                textView.setText(getString(R.string.format_remote_shutdown, StringHelper.ellipsize(getApp().getCurrentDevice().nickname)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        // All three modes share this one layout.
        return R.layout.act_remote_shutdown;
    }
}
