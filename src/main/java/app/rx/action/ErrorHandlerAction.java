/*
 * Turns an RxJava error into page feedback. The throwable is always logged, and then, if a page
 * view was given, the first matching exception type picks the reaction: a login-timeout handoff, a
 * toast or an SSL dialog.
 */
package app.rx.action;

import android.content.Context;

import app.error.ApiException;

import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.exception.ErrorCodeException;
import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import rx.functions.Action1;

public class ErrorHandlerAction implements Action1<Throwable> {

    private PageView view;

    public ErrorHandlerAction() {
    }

    public ErrorHandlerAction(PageView view) {
        this.view = view;
    }

    @Override
    public void call(Throwable throwable) {
        // print error
        LogHelper.print(throwable);
        // Without a view, only the log call above runs.
        if (view != null) {
            Context context = view.getContext();

            // Branches are tested in order, so an exception that matches more than one type gets
            // the first branch's reaction.
            if (throwable instanceof ConfigException) {
                view.closeDialog();
                view.getApp().onLoginTimeout((ConfigException) throwable);

            } else if (throwable instanceof TokenException) {
                view.showShortToast(R.string.device_out_of_line);

            } else if (throwable instanceof StateException) {
                view.showShortToast(R.string.send_failed);

            } else if (throwable instanceof ApiException) {
                // The message is formatted into a string resource, which needs a context. With a
                // null context no toast is shown.
                if (context != null) {
                    view.showShortToast(String.format(Locale.getDefault(), context.getString(R.string.format_valid_str), ((ApiException) throwable).message));
                }
            } else if (throwable instanceof ErrorCodeException) {
                view.showShortToast(((ErrorCodeException) throwable).message);

            } else if (throwable instanceof SSLHandshakeException) {
                LogHelper.debug("LiXian 异常信息 e = " + throwable.getMessage());
                // A handshake error whose message StringHelper reports as containing a
                // certification marker opens the SSL error dialog. Other handshake errors, and
                // every unmatched throwable, show the no-network toast.
                if (throwable.getMessage() != null && StringHelper.containsCertification(throwable.getMessage())) {
                    view.showSSlErrorDialog();
                } else {
                    view.showShortToast(R.string.no_net_connected);
                }
            } else {
                view.showShortToast(R.string.no_net_connected);
            }
        }
    }
}
