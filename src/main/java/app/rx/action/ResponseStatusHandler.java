/*
 * Shows user feedback for a BaseResponse status. Statuses 0 and 1 close the page dialog, error
 * statuses show a toast, -2 is silently ignored, and any other value, 3 included, shows the
 * unknown toast.
 */
package app.rx.action;

import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

/**
 * 普通的授权 status 接受,进行默认的异常处理
 */
public class ResponseStatusHandler<T> extends AbstractResponseAction<T> {

    private PageView mView;

    public ResponseStatusHandler(PageView view) {
        mView = view;
    }

    /**
     * Without a view, nothing happens for any input.
     */
    public ResponseStatusHandler() {
    }

    @Override
    public void accept(T t) {
        // Items that are not a BaseResponse, null included, are ignored.
        if (t instanceof BaseResponse && mView != null) {
            BaseResponse response = (BaseResponse) t;
            LogHelper.info("status=" + response.status);
            switch (response.status) {
                case -1:
                    mView.showShortToast(R.string.busy_server);
                    break;
                case -2:  //参数错误不提示
                    break;
                case -3:
                    mView.showShortToast(R.string.sign_error);
                    break;
                case -4:
                    mView.showShortToast(R.string.normal_error4);
                    break;
                // DetailedResponseStatusHandler maps this same status to normal_error5 instead of
                // the offline message.
                case 2: //离线
                    mView.showShortToast(R.string.device_out_of_line);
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
