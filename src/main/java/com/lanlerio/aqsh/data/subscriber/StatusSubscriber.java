/*
 * Shows the result status of a BaseResponse on a PageView, after BaseSubscriber's checks.
 */
package com.lanlerio.aqsh.data.subscriber;

import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

public class StatusSubscriber<T extends BaseResponse> extends BaseSubscriber<T> {

    private PageView pageView;

    public StatusSubscriber(PageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onNext(T response) {
        // super.onNext runs first, so a 607 response with the app hidden throws before any UI
        // change.
        super.onNext(response);
        // Statuses -4 through 0 each get their own toast and leave the dialog as it is; every
        // other status, success included, only closes the dialog.
        switch (response.status) {
            default:
                pageView.closeDialog();
                break;
            case -1:
                pageView.showShortToast(R.string.other_error);
                break;
            case -2:
                pageView.showShortToast(R.string.params_error);
                break;
            case -3:
                pageView.showShortToast(R.string.sign_error);
                break;
            case -4:
                pageView.showShortToast(com.jph.takephoto.R.string.permission_denied);
                break;
            case 0:
                pageView.showShortToast(R.string.busy_server);
                break;
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Keeps BaseSubscriber's error handling, so this PageView is not used for errors.
        super.onError(throwable);
    }
}
