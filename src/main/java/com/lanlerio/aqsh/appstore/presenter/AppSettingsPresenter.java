/*
 * Backs the app-store settings panel with three flags that mirror two switches and a radio button.
 * onStart wires each control's click to update its flag, then loads the saved values from
 * AppSettings into the flags and controls. The action button sends all three flags for the current
 * device. They are written back to AppSettings only when the server replies with status 1;
 * otherwise the controls are reloaded from the stored values.
 */
package com.lanlerio.aqsh.appstore.presenter;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Switch;

import app.api.ApiClient;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.rtos.view.SwitchPanelView;
import com.lanlerio.aqsh.rtos.view.ToastView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppSettingsPresenter extends BaseAction<SwitchPanelView> implements ToastView {
    /**
     * Tied to the view's auto switch and stored as AppSettings' level.
     */
    private boolean wifiInstallEnabled; // WIFI可下载&安装应用
    /**
     * Tied to the primary switch and stored as AppSettings' status.
     */
    private boolean lteInstallEnabled;
    /**
     * Tied to the radio option and stored as AppSettings' mode.
     */
    private boolean autoUpdateEnabled;

    /**
     * Created once in the constructor with the syncing text and reused for every submit.
     */
    private Dialog syncDialog;

    public AppSettingsPresenter(SwitchPanelView mView) {
        super(mView);
        this.syncDialog = LoadingDialog.create(mView.getContext()).createLoadingDialogFromResource(R.string
                .app_store_txt_syncing_config);
    }

    private void setLteInstallEnabled(boolean enabled) {
        LogHelper.print("WIFI可下载安装应用开关状态：" + (enabled ? "开" : "关"));
        this.lteInstallEnabled = enabled;
    }

    private void setWifiInstallEnabled(boolean enabled) {
        LogHelper.print("WIFI可下载安装应用开关状态：" + (enabled ? "开" : "关"));
        this.wifiInstallEnabled = enabled;
    }

    /**
     * A null button leaves the flag unchanged.
     */
    private void readRadioState(RadioButton rb) {
        if (rb != null) {
            autoUpdateEnabled = rb.isChecked();
        }
    }

    /**
     * Persists the flags as "1"/"0" strings. When the Wi-Fi flag is off, mode is stored as "0"
     * even if autoUpdateEnabled is true, so the next loadSettings reads auto-update as off. The
     * field itself is not changed here.
     */
    private void saveSettings() {
        AppSettings.getInstance().setMode(autoUpdateEnabled ? "1" : "0");
        AppSettings.getInstance().setStatus(lteInstallEnabled ? "1" : "0");
        AppSettings.getInstance().setLevel(wifiInstallEnabled ? "1" : "0");

        if (!wifiInstallEnabled) {
            AppSettings.getInstance().setMode("0");
        }
    }

    /**
     * Sends the current flags for the current device in this order: the Wi-Fi flag, then the
     * auto-update flag, then the LTE flag.
     */
    private void submitSettings() { // 应用市场设置开关项
        syncDialog.show();

        Device device = mView.getApp().getCurrentDevice();

        String status = wifiInstallEnabled ? "1" : "0";
        String lte = lteInstallEnabled ? "1" : "0";
        String mode = autoUpdateEnabled ? "1" : "0";
        registerSubscription(ApiClient.sendSecureRequest(device.did, device.didId, status, mode, lte)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);

                        syncDialog.dismiss();

                        // A null response only closes the dialog, and so does a thrown error. In
                        // both cases the controls keep the choices that were not sent.
                        if (response != null) {
                            LogHelper.print("应用市场设置：" + response.message);
                            if (response.status == 1) {
                                String str = getString(R.string.app_store_txt_setting_success);
                                ToastUtils.obtain().setMessage(str).show();
                                saveSettings();
                            } else {
                                // Reloading from AppSettings sets the flags and controls back to
                                // the last saved values, which undoes the edits just sent.
                                loadSettings();
                                String fail = getString(R.string.app_store_txt_config_fail);
                                ToastUtils.obtain().setMessage(fail + response.message).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        syncDialog.dismiss();
                    }
                }));
    }

    /**
     * Reads the three stored strings, where only "1" counts as on, and pushes them into the
     * controls. The Wi-Fi flag decides whether the view's reset or save is called.
     */
    private void loadSettings() {
        autoUpdateEnabled = "1".equals(AppSettings.getInstance().getMode());
        lteInstallEnabled = "1".equals(AppSettings.getInstance().getStatus());
        wifiInstallEnabled = "1".equals(AppSettings.getInstance().getLevel());

        Switch swAutoInstall = mView.getAutoSwitch();
        Switch swAutoDownload = mView.getPrimarySwitch();
        RadioButton rbAutoUpdate = mView.getRadioOption();

        if (swAutoInstall != null) {
            swAutoInstall.setChecked(wifiInstallEnabled);
        }

        if (!wifiInstallEnabled) {
            mView.reset();
        } else {
            mView.save();
        }

        if (swAutoDownload != null) {
            swAutoDownload.setChecked(lteInstallEnabled);
        }

        if (rbAutoUpdate != null) {
            rbAutoUpdate.setChecked(autoUpdateEnabled);
        }
    }

    /**
     * Returns null when the view has no context.
     */
    private String getString(int id) {
        if (mView.getContext() != null) {
            return mView.getContext().getString(id);
        }

        return null;
    }

    @Override
    public void onStart() {
        // Listeners are attached before loadSettings runs. setChecked does not fire click
        // listeners, so loading does not change the flags again.
        super.onStart();

        Switch swAutoInstall = mView.getAutoSwitch();
        if (swAutoInstall != null) {
            swAutoInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click of this switch resets the view before the new checked state is
                    // recorded.
                    mView.reset();
                    setWifiInstallEnabled(((Switch) v).isChecked());
                }
            });
        }

        Switch swAutoDownload = mView.getPrimarySwitch();
        if (swAutoDownload != null) {
            swAutoDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLteInstallEnabled(((Switch) v).isChecked());
                }
            });
        }

        RadioButton rbAutoUpdate = mView.getRadioOption();
        if (rbAutoUpdate != null) {
            rbAutoUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readRadioState(((RadioButton) v));
                }
            });
        }

        Button b = mView.getActionButton();
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSettings();
                }
            });
        }

        loadSettings();
    }

}
