/*
 * Shows a single non-cancelable update prompt whose confirm button opens a fixed update page in
 * the browser. The static isShowing flag blocks a second dialog while one is pending. Either
 * button, dismissal, a failed show, or an activity that cannot host the dialog clears it.
 */
package com.lanlerio.aqsh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

public class UpdateTipHelper {

    /**
     * Shared by all callers, and set before the dialog is built, so every exit path that shows
     * nothing must clear it or later prompts would be suppressed.
     */
    public static boolean isShowing;

    /**
     * 显示更新版本提示框
     * @param context 上下文
     * @param activity 需为{@link BaseActivity}，用于获取FragmentManager
     */
    public static void showUpdateDialog(final Context context, Activity activity) {
        if (isShowing)
            return;
        isShowing = true;
        SgAlertDialog sgAlertDialog = SgAlertDialog.newInstance(context.getString(R.string.ssl_error_and_update), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowing = false;
                String url = "https://www.app-update.example/ser.html";
                LogHelper.info("更新地址：" + url);
                DeviceUtils.openBrowser(context, url);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowing = false;
            }
        });
        sgAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
        sgAlertDialog.setEnsureText(R.string.update_now);
        sgAlertDialog.setTitle(context.getString(R.string.login_new_version));
        sgAlertDialog.setCancelable(false);
        // Only a non-finishing BaseActivity supplies the FragmentManager the dialog is shown
        // through.
        if (activity != null && activity instanceof BaseActivity && !activity.isFinishing()) {
            try {
                sgAlertDialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
                isShowing = false;
            }
        } else {
            isShowing = false;
        }
    }
}
