/*
 * Drives the home-screen ad banner by building an AdBannerAdapter over a fixed list of adCount
 * slots. The slots are filled from a local ad query run on an IO thread, and they are reloaded
 * whenever an ad event with code 104 arrives. onStart and onStop track visibility: an event that
 * arrives while the banner is stopped sets pendingRefresh, and the next onStart replays it. Clicks
 * come back through onResult with a slot index. onCreateView must run before onStart and onStop,
 * because both use indicator, and checkAdvertFile depends on adapter.
 */
package com.lanlerio.aqsh.presenter;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.lanlerio.aqsh.adapter.AdBannerAdapter;
import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.advertise.LocalAdvertiseQuery;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.callback2.IntCallback;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.events.AdvertiseActionEvent;
import com.lanlerio.aqsh.fragment.HomeAdvFragment;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AdClickHelper;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.im.SystemUtils;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeAdvPresenter extends BaseAction<HomeAdvFragment> implements IntCallback {

	/**
	 * Holds exactly adCount entries after every reset or load, with null for a slot that has no
	 * ad; onResult indexes it by banner position, so a stable size keeps those lookups in range.
	 * The field is final and is the list handed to every AdBannerAdapter, so it is cleared and
	 * refilled in place.
	 */
	private final List<Advertise2> adverts = new ArrayList<>(5);
	protected int adCount = 3;
	private com.shizhefei.view.indicator.a indicator;
	private AdBannerAdapter adapter;
	private int viewWidth, viewHeight;
	private boolean isVisible;
	/**
	 * Set when an ad-update event arrives while the banner is stopped; onStart replays the
	 * refresh, and refreshAdverts clears the flag.
	 */
	private boolean pendingRefresh;


	public HomeAdvPresenter(HomeAdvFragment view) {
		super(view);

		resetAdverts();

		viewWidth = ScreenUtils.px2dp(mView.getContext(), ScreenUtils.getScreenWidth(mView.getContext()));
		// Height is the screen width times 0.433, so a 1080 px wide screen gives 467.64 px before
		// px2dp converts it; both sizes end up in dp.
		viewHeight = ScreenUtils.px2dp(mView.getContext(), ScreenUtils.getScreenWidth(mView.getContext()) * 0.433F);

		LogHelper.info("expressViewWidth:" + viewWidth + ",expressViewHeight" + viewHeight);

		adjustBannerSize(viewWidth, viewHeight);
		setupLayout();
	}

	private void resetAdverts() {
		adverts.clear();
		for (int i = 0; i < adCount; i++) {
			adverts.add(null);
		}
	}

	private void loadAdverts() {
		registerSubscription("initAdvs", Observable.just(null)
				.map(new Func1<Object, List<Advertise2>>() {
					@Override
					public List<Advertise2> call(Object o) {
						return new LocalAdvertiseQuery().findAll();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<List<Advertise2>>() {
					@Override
					public void onNext(List<Advertise2> advertise2s) {
						super.onNext(advertise2s);
						adverts.clear();
						if (advertise2s != null) {
							// Slot i receives the ad found for position i + 1, so index 0 holds
							// position 1 and index 2 holds position 3.
							for (int i = 0; i < adCount; i++) {
								//依次获取三个广告数据
								adverts.add(AdvertiseManager.findAdByPos(i + 1, advertise2s));
							}
						} else {
							resetAdverts();
						}
						adapter.n();
					}

					@Override
					public void onError(Throwable t) {
						resetAdverts();
						if (adapter != null) {
							adapter.n();
						} else {
							// When the load fails before any adapter exists, one is created over
							// the reset null slots.
							adapter = new AdBannerAdapter(mView.getContext(), adverts, mView.getApp().getCurrentDevice(), HomeAdvPresenter.this);
						}
					}
				})
		);
	}

	private void checkAdvertFile() {
		// Calls adapter without a null check, so it runs only at the end of onCreateView.
		// Readiness is queried only when free-open is enabled; otherwise offline mode is simply
		// switched off.
		boolean isFreeOpenEnabled = AppHelper.isFreeOpenEnabled(mView.getContext());
		adapter.setOfflineMode(isFreeOpenEnabled);
		if (isFreeOpenEnabled) {
			registerSubscription("getFileLength", AdvertiseManager.isLocalAdReady(mView.getContext())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<Boolean>() {
						@Override
						public void onNext(Boolean aLong) {
							super.onNext(aLong);
							if (adapter != null) {
								// When c() returns 1, the adapter is replaced by a new one in
								// offline mode and given to the indicator; in any other case the
								// current adapter stays and is only updated.
								if (adapter.c() == 1) {//之前是一个广告
									adapter = new AdBannerAdapter(mView.getContext(), adverts, mView.getApp().getCurrentDevice(), HomeAdvPresenter.this);
									adapter.setOfflineMode(true);
									adapter.setBannerEnabled(aLong);
									indicator.c(adapter);
								} else {
									adapter.setBannerEnabled(aLong);
									adapter.n();
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							adapter.setBannerEnabled(false);
						}
					}));
		}
	}

	private void refreshAdverts() {
		LogHelper.info("广告重新刷新");
		// Under auto-login the load is skipped, yet pendingRefresh is still cleared, so a deferred
		// refresh is dropped rather than retried.
		if (!AppUtils.isAutoLogin(mView.getContext())) {
			//刷新广告
			loadAdverts();
		}

		pendingRefresh = false;
	}

	private void adjustBannerSize(int expressViewWidth, int expressViewHeight) {
	}

	private void setupLayout() {
	}

	@Override
	public void onResult(int position) {
		LogHelper.print("-------------item被点击了： " + position);
		// position comes from the adapter and must be below adCount; a slot with no ad, or with an
		// empty ad_url, ignores the click.
		Advertise2 adItem = adverts.get(position);
		if (adItem != null && !TextUtils.isEmpty(adItem.ad_url)) {
			AdClickHelper.handleAdClick(mView.getContext(), adItem);

			if (adapter != null) {
				adapter.reportClick(position, 1);
			}
		}
	}

	@Override
	public void onCreateView() {
		super.onCreateView();

		ViewPager pager = mView.getViewPager();
		com.shizhefei.view.indicator.b indicatorView = mView.getIndicator();

		indicator = new com.shizhefei.view.indicator.a(indicatorView, pager, true);
		adapter = new AdBannerAdapter(mView.getContext(), adverts, mView.getApp().getCurrentDevice(), this);

		String brand = SystemUtils.getDeviceBrand();
		LogHelper.info("brand=" + brand);
		// For this brand the adapter starts with its delay flag set, and the flag is cleared 2000
		// ms later on the pager's queue; the null check covers a callback that runs late.
		if (brand != null && "xiaomi".equals(brand.toLowerCase())) {
			adapter.setXiaomiDelay(true);
			pager.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter.setXiaomiDelay(false);
					}
				}
			}, 2000L);
		}

		indicator.c(adapter);
		indicator.h(5000L);

		// Uses the same auto-login gate as refreshAdverts.
		if (!AppUtils.isAutoLogin(mView.getContext())) {
			loadAdverts();
		}

		//广告数据更新请求完成,刷新广告
		registerSubscription("downloadAdvertisementResponse", EventBus.getInstance().toObservable(AdvertiseActionEvent.class)
				.filter(new Func1<AdvertiseActionEvent, Boolean>() {
					@Override
					public Boolean call(AdvertiseActionEvent adEvent) {
						return adEvent.code == 104;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<AdvertiseActionEvent>() {
					@Override
					public void onNext(AdvertiseActionEvent adEvent) {
						super.onNext(adEvent);

						LogHelper.info("广告重新请求完成");
						// While the banner is hidden, the reload is deferred through
						// pendingRefresh and run by onStart.
						if (isVisible) {
							//刷新广告
							refreshAdverts();
						} else {
							pendingRefresh = true;
						}
					}
				}));

		checkAdvertFile();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogHelper.info("banner开始滚动");
		isVisible = true;
		indicator.j();

		// isVisible is set first, so an event arriving from here on refreshes at once instead of
		// being deferred again.
		if (pendingRefresh) {
			LogHelper.info("重新可见时广告重新刷新");
			//刷新广告
			refreshAdverts();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LogHelper.info("banner停止滚动");
		isVisible = false;
		indicator.k();
	}
}
