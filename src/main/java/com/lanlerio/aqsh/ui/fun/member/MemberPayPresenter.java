/*
 * Drives the member payment screen: on create it loads the user's member price list, keeps its
 * entries and hands them to the view. Device details are read from local storage, or loaded
 * through PhoneInfoLoader when that read fails, and kept in fields for later orders. A purchase
 * runs in two server calls: the first creates an order and yields a trade number, and the second
 * registers that number with the device details and purchase token, after which the view starts
 * the store payment. Every request is kept with registerSubscription under a name, and results are
 * handled on the main thread.
 */
package com.lanlerio.aqsh.ui.fun.member;

import android.text.TextUtils;

import com.lanlerio.aqsh.advertise.MemberDao;
import com.lanlerio.aqsh.callback2.ListCallback;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.MemberPriceEntry;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.aqsh.data.entity.PhoneInfoEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.aqsh.data.dao.PhoneInfoDao;
import com.lanlerio.aqsh.data.dao.PhoneInfoLoader;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.googlepay.util.GooglePayProduct;
import com.lanlerio.securitysdk.response.AliPayResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MemberPayPresenter extends BaseAction<MemberPayView> implements MemberPayActions, ListCallback {

    /**
     * Prices from the latest list load. commitGooglePurchase only acts on a product whose id
     * matches an entry's noid, so nothing can be bought until onListLoaded has filled this list.
     */
    private final List<MemberPriceEntry> priceList = new ArrayList<>();
    /**
     * Device details copied from the last PhoneInfoEntry by cachePhoneInfo and sent by
     * requestGooglePayOrder. They stay null if no entry has been loaded before an order is placed.
     */
    private String phoneImei;
    private String phoneOmes;
    private String phoneMon;
    private String phoneOs;
    private String phoneModel;
    /**
     * Local store for device details; loadPhoneInfo reads from it and uploadPhoneInfo passes it to
     * PhoneInfoLoader.
     */
    private PhoneInfoDao phoneInfoStorage;

    /**
     * Package-private. The storage is created here so loadPhoneInfo can use it as soon as the view
     * calls it.
     */
    MemberPayPresenter(MemberPayView view) {
        super(view);
        if (phoneInfoStorage == null){
            phoneInfoStorage = new PhoneInfoDao();
        }
    }


    /** The screen starts: the member price list is loaded into onListLoaded. */
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the price request with this object as the callback, so results arrive in
        // onListLoaded and failures in onError2.
        registerSubscription("loadMemberPrices", MemberDao.getInstance().loadMembers(mView.getApp().getCurrentUser(), this));
    }

    @Override
    public void listenForMemberInfo() {
        // Subscribes to member events from the shared bus under one name. Only events with code
        // 103 pass the filter, and each one asks the view on the main thread to refresh member
        // info.
        registerSubscription("registerMemberInfoListener", EventBus.getInstance().ofType(MemberEvent.class)
                .filter(new Func1<MemberEvent, Boolean>() {
                    @Override
                    public Boolean call(MemberEvent memberEvent) {
                        return memberEvent.code == 103;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MemberEvent>() {
                    @Override
                    public void onNext(MemberEvent memberEvent) {
                        super.onNext(memberEvent);
                        mView.refreshMemberInfo();
                    }
                }));
    }


    /**
     * Fallback for when reading stored details fails: PhoneInfoLoader produces the details, and
     * the result is cached in the fields just as a stored read would be.
     */
    private void uploadPhoneInfo() {
        registerSubscription("insertPhoneInfo", PhoneInfoLoader.loadPhoneInfo(mView.getContext(), phoneInfoStorage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PhoneInfoEntry>() {
                    @Override
                    public void onNext(PhoneInfoEntry phoneInfoEntry) {
                        super.onNext(phoneInfoEntry);
                        cachePhoneInfo(phoneInfoEntry);
                    }
                }));
    }


    /**
     * Second step of a purchase: sends the trade number from createAliPayment to the server, along
     * with the login name, the price as text, the cached device details, the fixed value 4 and the
     * purchase token.
     */
    private void requestGooglePayOrder(String out_trade_no, int pay_price, long userId, String productId, String purchaseToken){
        LogHelper.debug("DevTag ======请求生成支付信息========");
        registerSubscription("requestGooglePay", ApiClient.createAliPayOrder(mView.getApp().getCurrentUser().loginname, userId, "googlepay", productId, out_trade_no, String.valueOf(pay_price), "", phoneMon, phoneOmes, phoneOs, phoneImei, phoneModel, 4, purchaseToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AliPayResponse>() {
                    @Override
                    public void onNext(AliPayResponse payResponse) {
                        super.onNext(payResponse);
                        // The loading dialog opened by commitGooglePurchase is closed on every
                        // outcome here: success, refusal or error.
                        mView.closeDialog();
                        // The payment starts only when status is 1 and a trade number came back.
                        // Any other response shows the order-info error toast instead.
                        if (payResponse.status == 1 && !TextUtils.isEmpty(payResponse.trade_no)) {
                            //生成支付信息成功
                            LogHelper.info("DevTag -------支付信息生成成功，启动Google支付------");
                            // The view gets both numbers: the order number from the first step and
                            // the trade number from this response.
                            mView.startGooglePay(out_trade_no, payResponse.trade_no);
                        } else {
                            mView.showShortToast(mView.getContext().getString(R.string.member_pay_info_error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.closeDialog();
                        mView.showShortToast(mView.getContext().getString(R.string.member_pay_info_error));
                    }
                }));
    }

    /**
     * Copies the five detail fields. A null entry leaves the earlier values in place.
     */
    private void cachePhoneInfo(PhoneInfoEntry entry) {
        if (entry != null){
            phoneImei = entry.imei;
            phoneOmes = entry.omes;
            phoneMon = entry.mon;
            phoneOs = entry.os;
            phoneModel = entry.model;
        }
    }


    /**
     * Reads stored details off the main thread; if the read throws, uploadPhoneInfo gathers them
     * instead. A null result still reaches onNext in RxJava 1, and cachePhoneInfo ignores it.
     */
    @Override
    public void loadPhoneInfo() {
        /*查询缓存数据*/
        registerSubscription("queryPhoneInfo", Observable.just("")
                .map(new Func1<String, PhoneInfoEntry>() {
                    @Override
                    public PhoneInfoEntry call(String input) {
                        return phoneInfoStorage.getPhoneInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PhoneInfoEntry>() {
                    @Override
                    public void onNext(PhoneInfoEntry item) {
                        super.onNext(item);
                        cachePhoneInfo(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        /*没有缓存数据*/
                        uploadPhoneInfo();
                    }
                }));
    }

    /** 订单价格回调*/
    @Override
    public void onListLoaded(List<NewMemberEntry> list) {
        // Only the first entry of the list is shown. A null or empty list changes nothing, so the
        // previous prices stay.
        if(list!= null && !list.isEmpty()) {
            NewMemberEntry item = list.get(0);
            // priceIds and priceList are filled in the same order, so the id at index i belongs to
            // the price at index i. priceList is cleared first so that a reload replaces the
            // entries instead of appending to them.
            List<String> priceIds = new ArrayList<>();
            priceList.clear();
            for (MemberPriceEntry memberPriceEntry : item.price_list) {//获取会员的所有价格
                priceIds.add(memberPriceEntry.noid);
                priceList.add(memberPriceEntry);
            }
            mView.showMemberPrices(priceIds, priceList, item);
        }
    }

    @Override
    public void onError2(Throwable e) {
        // The price load failed: the dialog is closed and the shown prices are left as they were.
        mView.closeDialog();
    }


    /*提交订单*/
    @Override
    public void commitGooglePurchase(final GooglePayProduct product) {
        // Looks up the product in priceList by noid. A product that matches no entry sends nothing
        // and opens no dialog.
        final User user = mView.getApp().getCurrentUser();
        for (MemberPriceEntry memberPriceEntry : priceList) {
            if (memberPriceEntry.noid.equals(product.getProductId())) {
                mView.showLoadingDialog();
                // Price micros divided by 10000 with integer truncation: 4990000 becomes 499, and
                // so does 4995000. The same value goes to both server calls.
                final int pay_price = (int) (product.getPriceMicros() / 10000L);
                // First step: creates the order from the user id, login name, product id, the
                // matched entry's months, the price and the purchase token.
                registerSubscription("commitOrder", ApiClient.createAliPayment(user.getUserId(), user.loginname, product.getProductId(), memberPriceEntry.months, pay_price, product.getPurchaseToken())
                        .map(new Func1<AliPayResponse, String>() {
                            @Override
                            public String call(AliPayResponse payResponse) {
                                // Status 1 maps to the returned trade number. Any other status
                                // maps to an empty string, which onNext treats as a failed order.
                                if (payResponse.status == 1) {//订单提交成功
                                    return payResponse.trade_no;
                                }
                                return "";
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<String>() {
                            @Override
                            public void onNext(String out_trade_no) {
                                super.onNext(out_trade_no);
                                if (!TextUtils.isEmpty(out_trade_no)) {
                                    LogHelper.debug("DevTag ======商品订单号生成成功======== tradeNo = " + out_trade_no);
                                    // The trade number from step one becomes out_trade_no for the
                                    // second step. The dialog stays open until that call finishes.
                                    requestGooglePayOrder(out_trade_no, pay_price, user.getUserId(), product.getProductId(), product.getPurchaseToken());
                                } else {//订单提交失败
                                    mView.closeDialog();
                                    mView.showShortToast(mView.getContext().getString(R.string.member_order_error));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A failed first request only closes the dialog. No toast is shown
                                // here, unlike the case of an empty trade number.
                                mView.closeDialog();
                            }
                        }));
            }
        }
    }


}
