/*
 * Drives the add-network screen by sending device commands through ApiClient on the io scheduler
 * and delivering the replies on the main thread to WifiAddView. scanWifi asks the device for
 * nearby networks and decodes the reply into ssid/bssid pairs. It leaves out the network that the
 * WifiActivity's list fragment reports as connected. connectWifi sends the chosen network with a
 * hex-encoded ssid and password. Each request is registered with BaseAction under a fixed key.
 */
package com.lanlerio.aqsh.ui.fun.wifi.presenter;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.wifi.WifiActivity;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiAddPresenter;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiAddView;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.SearchWifiResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WifiSearchPresenter extends BaseAction<WifiAddView> implements WifiAddPresenter {
	public WifiSearchPresenter(WifiAddView view) {
		super(view);
	}

	@Override
	public void connectWifi(final Device device, final WifiEntry wifi, final String encryption, String password) {
		// passwordHex starts as the raw password and ssid falls back to the raw name, so if
		// encoding throws, the unencoded values are sent.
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
		// The request is built inside flatMap, so it is made only on subscription and runs on the
		// io scheduler.
		registerSubscription("setWifi", Observable.just(wifi).flatMap(new MappingFunc<WifiEntry, Observable<BaseResponse>>() {
			@Override
			public Observable<BaseResponse> transform(WifiEntry wifiEntry) {
				return ApiClient.updateDeviceStatus6(device.did, device.didId, encryption, ssidFinal, wifiEntry.bssid, passwordFinal);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<BaseResponse>() {
			@Override
			public void accept(BaseResponse response) {
				mView.showShortToast(response.message);
				// Only status 1 reaches the view, with a flag set when setStatus equals 2; the
				// server message is toasted in every case.
				if (response.status == 1) {
					mView.onConnectResult(wifi, response.setStatus == 2);
				}
			}
		}, new ErrorHandlerAction(mView)));
	}

	@Override
	public void scanWifi(Device device) {
		// Both the success path and the error path end in showWifiList, so the view always gets a
		// result after this dialog.
		mView.showLoadingDialog();
		registerSubscription("searchWifiList", Observable.just(device).flatMap(new MappingFunc<Device, Observable<SearchWifiResponse>>() {
			@Override
			public Observable<SearchWifiResponse> transform(Device device) {
				return ApiClient.searchWifi(CommandUrls.buildFormattedCommandD127(device.did));
			}
		}).map(new ResponseCodeChecker<SearchWifiResponse>())
				.map(new MappingFunc<SearchWifiResponse, List<WifiEntry>>() {
					@Override
					public List<WifiEntry> transform(SearchWifiResponse searchWifiResponse) {
						// This runs on the io scheduler and needs the view's activity to be a
						// WifiActivity for the cast to succeed.
						WifiActivity activity = (WifiActivity) mView.getActivity();
						WifiEntry connectedEntry = activity.getConnectedWifi();

						String bssid = connectedEntry != null ? connectedEntry.bssid : null;
						LogHelper.info("当前连接的wifi：" + bssid);

						// The first two elements are not networks, so a length of 2 or less means
						// none were found. The thrown exception goes to the error action, which
						// shows a null list. For example, length 6 gives pairs at indexes 2–3 and
						// 4–5 and a capacity of 2.
						if (searchWifiResponse.data.length <= 2) {
							throw new RuntimeException("---------当前无Wifi设置----------");
						} else {
							List<WifiEntry> wifiEntries = new ArrayList<>((searchWifiResponse.data.length - 2) / 2);

							// entries come in ssid/bssid pairs after the first two elements
							for (int i = 2; i < searchWifiResponse.data.length; i += 2) {
								WifiEntry wifi = new WifiEntry();
								wifi.ssid = StringHelper.hexToString(searchWifiResponse.data[i]);
								wifi.bssid = searchWifiResponse.data[i + 1];
								wifi.did = device.did;

								// Matching is by bssid. When no connected bssid is known, every
								// scanned network is kept.
								if (!TextUtils.isEmpty(bssid) && bssid.equals(wifi.bssid)) {
									LogHelper.info("当前已连接的wifi不在搜索列表中显示");
									continue;
								}

								wifiEntries.add(wifi);
							}
							return wifiEntries;
						}
					}
				})
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<List<WifiEntry>>() {
					@Override
					public void accept(List<WifiEntry> wifiEntries) {
						mView.showWifiList(wifiEntries);
					}
				}, new ErrorHandlerAction(mView) {
					@Override
					public void call(Throwable throwable) {
						super.call(throwable);
						// Sent after the standard error handling so the view also receives a
						// result when the scan fails.
						mView.showWifiList(null);
					}
				}));
	}
}
