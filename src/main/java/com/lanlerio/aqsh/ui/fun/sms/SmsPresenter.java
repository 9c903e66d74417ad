/*
 * Turns the SMS screen's values into device commands, sends them, and only after all succeed saves
 * the same values to the server. Each boolean becomes 2 when on and 1 when off before use. The
 * command list depends on the device, since the remove alert command is included only for some
 * devices. The upload runs from the send stream's completion callback, so every command response
 * must pass first.
 */
package com.lanlerio.aqsh.ui.fun.sms;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.ui.setting.presenter.SettingPresenter;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.subscriber.StatusChecker;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;
import app.api.ApiClient;
import app.command.CommandUrls;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SmsPresenter extends SettingPresenter<SmsView> implements SmsAction {
	SmsPresenter(SmsView view) {
		super(view);
	}

	@Override
	public void sendSetting(final Device device, final Setting setting, final String mobile, boolean batteryOpen_, boolean sosOpen_, boolean removeOpen_) {
		// true maps to 2 and false to 1; for example, battery on and sos off give 2 and 1.
		final int batteryOpen = batteryOpen_ ? 2 : 1;
		final int sosOpen = sosOpen_ ? 2 : 1;
		final int removeOpen = removeOpen_ ? 2 : 1;

		String[] cmds;
		// FL of 1, or FL of -1 together with a model that isModelNotCertified, adds the D28
		// command carrying removeOpen. Any other FL sends only the first three commands.
		if(device.FL == 1 || (device.FL == -1 && DeviceModelRules.isModelNotCertified(device.model))){
			cmds = new String[]{
					CommandUrls.buildCommandD5(device.did, mobile),
					CommandUrls.buildCommandD10(device.did, batteryOpen),
					CommandUrls.buildCommandD19(device.did, sosOpen),
					CommandUrls.buildCommandD28(device.did, removeOpen),
			};
		}else{
			cmds = new String[]{
					CommandUrls.buildCommandD5(device.did, mobile),
					CommandUrls.buildCommandD10(device.did, batteryOpen),
					CommandUrls.buildCommandD19(device.did, sosOpen),
			};
		}

		// flatMap sends the commands as separate requests whose responses may arrive in any order.
		// Each response passes ResponseCodeChecker, and network work runs on the io scheduler with
		// results delivered on the main thread.
		registerSubscription("sendCmdAction", Observable.from(cmds).flatMap(new Func1<String, Observable<BaseCmdResponse>>() {
			@Override
			public Observable<BaseCmdResponse> call(String s) {
				return ApiClient.sendBaseCommand(s);
			}
		}).map(new ResponseCodeChecker<BaseCmdResponse>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<BaseCmdResponse>() {
			@Override
			public void accept(BaseCmdResponse baseCmdResponse) {
				// A null response or any code other than 200 is thrown, so it is handled as a
				// failure.
				if (baseCmdResponse == null || baseCmdResponse.code != 200){
					throw new RuntimeException();
				}
			}
		}, new ErrorHandlerAction(mView), new Action0() {
			@Override
			public void call() {
				// Runs on completion, which happens only if no error ended the stream, so the
				// server copy is updated after the device accepted the commands.
				uploadSettingToServer(setting, mobile, batteryOpen, sosOpen, removeOpen);
			}
		}));
	}

	private void uploadSettingToServer(Setting setting, String mobile, int batteryOpen, int sosOpen, int removeOpen) {
		// A null setting sends a null settingId. Device ids come from the app's current device,
		// not from the device passed to sendSetting.
		registerSubscription("updateActionToServer", ApiClient.updateSmsSetting(setting == null ? null : String.valueOf(setting.settingId) , mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did, mobile, batteryOpen, sosOpen, removeOpen).map(new StatusChecker<BaseResponse>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<BaseResponse>() {
			@Override
			public void accept(BaseResponse response) {
				mView.showShortToast(response.message);
			}
		}, new ErrorHandlerAction(mView)));
	}
}
