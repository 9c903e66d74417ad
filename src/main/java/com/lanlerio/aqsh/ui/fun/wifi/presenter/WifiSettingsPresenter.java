/*
 * Backs the Wi-Fi list screen with device requests sent through ApiClient on the io scheduler,
 * with replies delivered on the main thread. refreshWifiList asks the device which network it is
 * connected to. queryConnectedWifi loads the networks already saved for the device and hex-decodes
 * their ssids and passwords. deleteWifi and connectWifi send a hex-encoded ssid with the bssid.
 * connectWifi reports through WifiActivity.showSendResult, which passes the result on to the list
 * fragment. Each request is registered with BaseAction under a fixed key.
 */
package com.lanlerio.aqsh.ui.fun.wifi.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.exception.ErrorCodeException;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.wifi.WifiActivity;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiListPresenter;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiListView;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindWifiInfoResponse;
import com.lanlerio.securitysdk.response.SearchWifiResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WifiSettingsPresenter extends BaseAction<WifiListView> implements WifiListPresenter {
	public WifiSettingsPresenter(WifiListView view) {
		super(view);
	}

	@Override
	public void refreshWifiList(Device device) {
		registerSubscription("checkingConnectedWifi",
				Observable.just(device).flatMap(new MappingFunc<Device, Observable<SearchWifiResponse>>() {
					@Override
					public Observable<SearchWifiResponse> transform(Device device) {
						return ApiClient.searchWifi(CommandUrls.buildCommandD129(device.did));
					}
				}).map(new ResponseCodeChecker<SearchWifiResponse>())
						.map(new MappingFunc<SearchWifiResponse, WifiEntry>() {
							@Override
							public WifiEntry transform(SearchWifiResponse wifiResponse) {
								// A usable reply holds the ssid at index 1 and the bssid at index
								// 2, and fewer than 3 elements means no connection. Unlike the
								// other flows, this ssid is used without hexToString.
								if (wifiResponse.data == null || wifiResponse.data.length < 3) {
									throw new ErrorCodeException("------------暂无WIFI连接-----------");
								} else {
									WifiEntry wifiEntry = new WifiEntry();
									wifiEntry.ssid = wifiResponse.data[1];
									wifiEntry.bssid = wifiResponse.data[2];
									return wifiEntry;
								}
							}
						})
						.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new AbstractResponseAction<WifiEntry>() {
									   @Override
									   public void accept(WifiEntry wifiEntry) {
										   LogHelper.info("当前连接的wifi：" + wifiEntry.ssid);
										   mView.onConnectedWifiChanged(wifiEntry);
									   }
								   }
								, new EmptyErrorAction() {
									@Override
									public void call(Throwable throwable) {
										super.call(throwable);
										// An ErrorCodeException, such as the one thrown above for
										// a short reply, clears the connected network in the view.
										// Any other failure is only logged, and the view keeps its
										// current entry.
										if (throwable instanceof ErrorCodeException) {
											mView.onConnectedWifiChanged(null);
										} else {
											LogHelper.info("查询当前连接wifi 返回指令发送异常");
										}
									}
								}));
	}

	@Override
	public void deleteWifi(final WifiEntry wifiEntry, Device device) {
		// Only the ssid is hex-encoded; the bssid is sent as stored, and the raw ssid is used if
		// encoding throws.
		String ssid;
		try {
			ssid = StringHelper.bytesToHex(wifiEntry.ssid.getBytes());
		} catch (Exception e) {
			ssid = wifiEntry.ssid;
		}
		registerSubscription("deleteWifiAction", ApiClient.postFourStrings(device.did, device.didId, ssid, wifiEntry.bssid).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<BaseResponse>() {
			@Override
			public void accept(BaseResponse response) {
				mView.showShortToast(response.message);
				// The server message is toasted in every case, but the entry is removed from the
				// view only when the status is 1.
				if (response.status == 1) {
					mView.onWifiDeleted(wifiEntry);
				}
			}
		}, new ErrorHandlerAction(mView)));
	}

	@Override
	public void connectWifi(Device device, final WifiEntry wifi, final String encryption, String password) {
		// Same encoding and fallback as WifiSearchPresenter.connectWifi, with the raw values used
		// if encoding throws.
		String passwordHex = password, ssid;
		try {
			passwordHex = StringHelper.bytesToHex(password.getBytes());
			ssid = wifi.ssid;
			LogHelper.info("ssid:" + ssid);
			ssid = StringHelper.bytesToHex(ssid.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			ssid = wifi.ssid;
		}

		final String passwordFinal = passwordHex;
		final String ssidFinal = ssid;
		registerSubscription("setWifi", Observable.just(wifi).flatMap(new MappingFunc<WifiEntry, Observable<BaseResponse>>() {
			@Override
			public Observable<BaseResponse> transform(WifiEntry wifiEntry) {
				return ApiClient.updateDeviceStatus6(device.did, device.didId, encryption, ssidFinal, wifiEntry.bssid, passwordFinal);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<BaseResponse>() {
			@Override
			public void accept(BaseResponse response) {
				mView.showShortToast(response.message);
				// isNewWifi is always false here. With setStatus 2, showSendResult toasts
				// pwd_fail; with any other value it toasts send_successfully. Either toast comes
				// after the server message shown above.
				if (response.status == 1) {
					((WifiActivity) mView.getActivity()).showSendResult(false, wifi, response.setStatus == 2);
				}
			}
		}, new ErrorHandlerAction(mView)));
	}

	@Override
	public void queryConnectedWifi(@NonNull Device device) {
		// Both the success path and the error path end in showWifiEntries, so the view always gets
		// a result after this dialog.
		mView.showLoadingDialog();

		registerSubscription("loadWifiAlreadySet", Observable.just(device).flatMap(new MappingFunc<Device, Observable<List<WifiEntry>>>() {
			@Override
			public Observable<List<WifiEntry>> transform(Device device) {
				return ApiClient.getWifiInfo(device.did, device.didId).map(new MappingFunc<FindWifiInfoResponse, List<WifiEntry>>() {
					@Override
					public List<WifiEntry> transform(FindWifiInfoResponse searchWifiResponse) {
						return searchWifiResponse.data;
					}
				});
			}
		}).map(new MappingFunc<List<WifiEntry>, List<WifiEntry>>() {
			@Override
			public List<WifiEntry> transform(List<WifiEntry> wifiEntries) {
				// Entries are decoded in place. An empty password or ssid is left as it is,
				// because hexToString is not called for it.
				for (WifiEntry wifiEntry : wifiEntries) {
					if (!TextUtils.isEmpty(wifiEntry.password)) {
						wifiEntry.password = StringHelper.hexToString(wifiEntry.password);
					}
					if (!TextUtils.isEmpty(wifiEntry.ssid)) {
						wifiEntry.ssid = StringHelper.hexToString(wifiEntry.ssid);
					}
				}
				return wifiEntries;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbstractResponseAction<List<WifiEntry>>() {
					@Override
					public void accept(List<WifiEntry> wifiEntries) {
						mView.showWifiEntries(wifiEntries);
					}
				}, new EmptyErrorAction() {
					@Override
					public void call(Throwable throwable) {
						super.call(throwable);
						// On any failure the view receives null instead of a list.
						mView.showWifiEntries(null);
					}
				}));
	}
}
