/*
 * Every creating method ends in build. build first dismisses whatever dialog the helper holds,
 * together with all its pending handler callbacks, then makes the new dialog and records it.
 * Loading dialogs are returned unshown for the caller to show. Notices are shown here and closed
 * after a delay, but only if they are still the current dialog.
 */
package com.lanlerio.aqsh.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The loading dialog of a page (a spinner, with a tip when one is given) and its short messages,
 * which are shown in the same kind of dialog without a spinner and close by themselves. One
 * helper holds at most one dialog: a new one replaces the one still showing.
 */
public class LoadingDialog {

    private static final long SHORT_MESSAGE_MILLIS = 2000L;
    private static final long LONG_MESSAGE_MILLIS = 3500L;
    private static final long DELAY_SHOW_MILLIS = 500L;

    private final Context context;
    /**
     * Carries both the delayed reveal and the auto-close; dismissDialog clears everything on it at
     * once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The dialog currently owned: set by build, cleared by dismissDialog.
     */
    private Dialog dialog;

    private LoadingDialog(Context context) {
        this.context = context;
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public Dialog createLoadingDialog() {
        return build(null, true, false, false);
    }

    public Dialog createLoadingDialogWithTip(String tip) {
        return build(tip, true, false, false);
    }

    public Dialog createLoadingDialogFromResource(int tipResId) {
        return build(context.getString(tipResId), true, false, false);
    }

    /**
     * The flag only sets whether back cancels the dialog. The dialog has a spinner and no tip.
     */
    public Dialog createLoadingDialogWithTipVisibility(boolean isCancelable) {
        return build(null, isCancelable, false, false);
    }

    /**
     * With isDelayShow the dialog stays invisible for its first half second, so a quick load
     * never flashes it.
     */
    public Dialog createLoadingDialogCustom(boolean isCancelable, boolean isDelayShow) {
        return build(null, isCancelable, isDelayShow, false);
    }

    public void dismissDialog(Context context) {
        // Also cancels a pending reveal or auto-close, so no callback reaches a dialog that was
        // replaced.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            // The dialog of a finishing activity is not dismissed here, but the reference is still
            // dropped.
            if (dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * A short message that closes by itself.
     */
    public void showLoadingTimed(String msg) {
        showNotice(msg, Toast.LENGTH_SHORT);
    }

    public void showLoadingFromResource(int msgResId) {
        showLoadingTimed(context.getString(msgResId));
    }

    /**
     * length is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showNotice(String msg, int length) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Cancelable, shown at once, no spinner: only the message text.
        final Dialog notice = build(msg, true, false, true);
        notice.show();
        // Any length other than Toast.LENGTH_LONG gets the 2 s delay; LENGTH_LONG gets 3.5 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the close if another dialog has since taken this one's place.
                if (notice == dialog) {
                    dismissDialog(context);
                }
            }
        }, length == Toast.LENGTH_LONG ? LONG_MESSAGE_MILLIS : SHORT_MESSAGE_MILLIS);
    }

    private Dialog build(String tip, boolean cancelable, boolean delayShow, boolean messageOnly) {
        // Replacing first keeps the one-dialog rule and cancels the old dialog's callbacks.
        dismissDialog(context);
        Dialog created = new Dialog(context);
        created.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = ScreenUtils.dp2px(context, 16);
        content.setPadding(padding, padding, padding, padding);
        if (!messageOnly) {
            content.addView(new ProgressBar(context));
        }
        if (!TextUtils.isEmpty(tip)) {
            TextView tipView = new TextView(context);
            tipView.setGravity(Gravity.CENTER);
            tipView.setText(tip);
            content.addView(tipView);
        }
        created.setContentView(content);
        created.setCancelable(cancelable);
        // A touch outside never closes it, even when it is cancelable; only back does.
        created.setCanceledOnTouchOutside(false);
        if (delayShow) {
            final View delayed = content;
            // Hides the content, not the dialog window. The reveal is cancelled if the dialog is
            // dismissed or replaced within 500 ms.
            delayed.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayed.setVisibility(View.VISIBLE);
                }
            }, DELAY_SHOW_MILLIS);
        }
        // Recorded before returning so dismissDialog and the notice callback can find it.
        dialog = created;
        return created;
    }
}
