/*
 * Hosts the device-binding screen. It reads its router flags, places BindDeviceAddFragment in the
 * container, and serves as the AddDeviceView that the fragment calls back into. When the fragment
 * submits, showDeviceDetail forwards the form to the AddDevicePresenter returned by getAction.
 * onBindResult then updates the app's login status and shows a toast or a dialog, and the activity
 * either finishes or routes to another screen.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.bind;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.aqsh.adddevice.view.AddDeviceResultView;
import com.lanlerio.aqsh.adddevice.view.AddDeviceView;
import com.lanlerio.aqsh.adddevice.presenter.AddDevicePresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AuthorityRequestManager;
import com.lanlerio.aqsh.ui.fun.deviceinfo.fragment.BindDeviceAddFragment;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AddDeviceResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.List;

/**
 * PARAM2 decides whether the login route opens after a successful bind. PARAM3 is only logged in
 * onCreate. PARAM is declared as a string parameter but is not read in this class.
 */
@Router(value = "device/bind", booleanParams = {"PARAM2", "PARAM3"}, stringParams = {"PARAM"})
public class BindDeviceActivity extends BaseActivity<AddDeviceResultView> implements AddDeviceView {
    public String regCode = "";
    private boolean loginAfterBind;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info("fromSignUp = " + getIntent().getBooleanExtra("PARAM3", false));
        loginAfterBind = getIntent().getBooleanExtra("PARAM2", false);

        // The 1 becomes the fragment's deviceType, which picks the watch icon and is sent back
        // with the bind request.
        toFragment(R.id.container, BindDeviceAddFragment.newInstance(1), false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_content;
    }

    @Override
    public AddDeviceResultView getAction() {
        return new AddDevicePresenter(this);
    }

    @Override
    public void showDeviceDetail(int deviceType, int relationType, String relationName,
                                 String regCode, String nickname, String phone) {
        LogHelper.info("---------------bindDeviceAction---------------");
        // relationType is dropped at this point, so the presenter receives only the relation's
        // display name along with the code, nickname and phone.
        mAction.bindDevice(deviceType, relationName, regCode, nickname, phone);
    }

    @Override
    public String getDid() {
        return regCode;
    }

    @Override
    public void showBindingDone() {
    }

    @Override
    public void onBindResult(AddDeviceResponse result, String did, String username, String type) {
        // A login status of 6 is left as it is. Any other status becomes 4 when the app holds no
        // devices and 1 otherwise, and this happens before the response itself is examined.
        if (getApp().getLoginStatus() != 6) {
            if (getApp().getDevices().isEmpty()) {
                getApp().setLoginStatus(4);
            } else {
                getApp().setLoginStatus(1);
            }
        }
        // Status 1 is handled completely and returns. Statuses 2 through 6 break out to the
        // failure dialog below. Any other status only shows result.message as a toast.
        switch (result.status) {
            case 1:
                // With type 1 the activity closes: the dialog is dismissed, a success toast is
                // shown, the login route opens if PARAM2 was true, and the activity finishes. Any
                // other type shows a wait-for-authorization dialog instead.
                if (result.type == 1) {
                    if (getApp().getCurrentDevice() != null) {
                        LogHelper.info("currentDeviceid=" + getApp().getCurrentDevice().did);
                    } else {
                        LogHelper.info("currentDevice=" + null);
                    }
                    AdvertiseEvent.sendAdvertiseHidden();
                    // 添加
                    closeDialog();
                    showShortToast(R.string.bind_success);
                    if (loginAfterBind) {
                        open("SecurityGuard://login");
                    }
                    finish();
                } else {
                    // 请求
                    AuthorityRequestManager.getInstance().loadWaitingRequests();
                    SgAlertDialog dialog = SgAlertDialog.newInstance(
                            getString(R.string.wait_for_author, username),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If the app already has devices, the dialog's listener just
                                    // finishes this activity. If it has none, the listener opens
                                    // the authorization route and this activity stays open
                                    // underneath.
                                    List<Device> devices = AQSHApplication.getInstance().getDevices();
                                    if (devices != null && !devices.isEmpty()) {
                                        finish();
                                        return;
                                    }
                                    open("SecurityGuard://author/device");
                                }
                            });
                    dialog.setTitle(getString(R.string.wait_author));
                    dialog.show(getSupportFragmentManager(), "");
                    dialog.setCancelVisible(false);
                    dialog.setEnsureText(R.string.i_know);
                }
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                showShortToast(result.message);
                return;
        }
        // This failure dialog is reached only for statuses 2 to 6. It cannot be cancelled by back
        // or an outside touch and shows no cancel button.
        SgAlertDialog dialog = SgAlertDialog.newInstance(result.message);
        dialog.setTitle(getString(R.string.device_bind_failed)).setCancelVisible(false);
        dialog.setTip(result.message);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), null);
    }
}
