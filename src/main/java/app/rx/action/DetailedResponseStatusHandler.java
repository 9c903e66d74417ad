/*
 * Shows user feedback for a BaseResponse status. Statuses 0, 1 and 3 close the page dialog, known
 * error codes show a matching toast, and any other value shows the unknown toast.
 */
package app.rx.action;

import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

/**
 * 详细的授权 status 接受,进行默认的异常处理
 */
public class DetailedResponseStatusHandler<T> extends AbstractResponseAction<T> {

    private PageView mView;

    public DetailedResponseStatusHandler(PageView view) {
        mView = view;
    }

    /**
     * With no view, accept does nothing for any input.
     */
    public DetailedResponseStatusHandler() {
    }

    @Override
    protected void accept(T t) {
        // Items that are not a BaseResponse, null included, pass silently.
        if (t instanceof BaseResponse && mView != null) {
            BaseResponse response = (BaseResponse) t;
            LogHelper.info("status=" + response.status);
            switch (response.status) {
                case -1:
                    mView.showShortToast(R.string.busy_server);
                    break;
                case -2:
                    mView.showShortToast(R.string.params_error);
                    break;
                case -3:
                    mView.showShortToast(R.string.sign_error);
                    break;
                case -4:
                    mView.showShortToast(R.string.normal_error4);
                    break;
                // Unlike ResponseStatusHandler, status 3 closes the dialog here and status 2 shows
                // normal_error5. Status -2 also shows params_error here instead of being ignored.
                case 3:
                    mView.closeDialog();
                    break;
                case 2:
                    mView.showShortToast(R.string.normal_error5);
                    break;
                case 0:
                case 1:
                    mView.closeDialog();
                    break;
                default:
                    mView.showShortToast(R.string.unknow);
            }
        }
    }

}
