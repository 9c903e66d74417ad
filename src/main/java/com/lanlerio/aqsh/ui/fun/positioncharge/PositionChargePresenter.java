/*
 * Shows paid-plan price groups one at a time and starts a Google Play purchase for the chosen
 * product. onCreate asks MemberDao for the price groups, and they arrive in onListLoaded. The
 * first group whose m_type is not in purchasedTypes is picked. Its price entries are copied into
 * priceEntries, and their noid values become the SKU list handed to the view. startPurchase
 * matches the Google product against priceEntries, creates a server order and, once a trade number
 * comes back, starts Google Pay with it. onBuyStarted runs the same selection again over the
 * stored groups.
 */
package com.lanlerio.aqsh.ui.fun.positioncharge;

import android.text.TextUtils;

import com.lanlerio.aqsh.advertise.MemberDao;
import com.lanlerio.aqsh.callback2.ListCallback;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.MemberPriceEntry;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.member.MemberBuyView;
import com.lanlerio.aqsh.ui.fun.member.MemberPayView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.googlepay.util.GooglePayProduct;
import com.lanlerio.securitysdk.response.AliPayResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PositionChargePresenter extends BaseAction<MemberPayView> implements MemberBuyView, ListCallback {

    /**
     * Price entries of the group currently on screen; startPurchase only creates an order for a
     * product whose id equals one of these noid values.
     */
    private final List<MemberPriceEntry> priceEntries = new ArrayList<>();
    /**
     * Set when pickUnpurchasedEntry finds every group's type in purchasedTypes; isPurchasing
     * reports it.
     */
    private boolean exhausted;
    private List<String> purchasedTypes = new ArrayList<>();
    private List<NewMemberEntry> memberEntries = new ArrayList<>();

    public PositionChargePresenter(MemberPayView view) {
        super(view);
    }

    /**
     * Returns the first entry whose type has not been purchased yet; marks the list as exhausted
     * when every entry has been purchased.
     */
    private NewMemberEntry pickUnpurchasedEntry(List<NewMemberEntry> priceArrayList) {
        // Stays null only for an empty list; otherwise the loop always leaves it pointing at some
        // entry.
        NewMemberEntry memberEntry = null;
        int byOwn = priceArrayList.size();
        for (int i = 0; i < priceArrayList.size(); i++) {
            memberEntry = priceArrayList.get(i);
            if (!purchasedTypes.contains(memberEntry.m_type)) {
                break;
            } else if (i == (byOwn - 1)) {
                exhausted = true;
            }
        }
        return memberEntry;
    }

    /** The screen starts: the price list is loaded into onListLoaded. */
    @Override
    public void onCreate() {
        super.onCreate();
        // The subscription is registered under "loadMemberPrices"; the loaded list comes back
        // through onListLoaded.
        registerSubscription("loadMemberPrices", MemberDao.getInstance().loadMembers(mView.getApp().getCurrentUser(), this));
    }

    /** Keeps the price groups for onBuyStarted and shows the first one not purchased. */
    @Override
    public void onListLoaded(List<NewMemberEntry> memberEntries) {
        // Kept so onBuyStarted can redo the selection without loading again.
        this.memberEntries = memberEntries;
        showPriceGroup(memberEntries);
    }

    private void startGooglePay(String tradeNo) {
        LogHelper.info("位置会员不走prepay接口");
        LogHelper.info("ZhaoQi -------支付信息生成成功，启动Google支付------");
        // The same trade number is passed as both arguments.
        mView.startGooglePay(tradeNo, tradeNo);
    }

    private void showPriceGroup(List<NewMemberEntry> priceArrayList) {

        // A null or empty list leaves the current prices and the view untouched.
        if (priceArrayList != null && !priceArrayList.isEmpty()) {
            LogHelper.info("价格组：" + priceArrayList.size());
            NewMemberEntry memberEntry = pickUnpurchasedEntry(priceArrayList);

            if (memberEntry != null) {
                List<String> skuList = new ArrayList<>();
                // Cleared before refilling, so priceEntries holds only the group just shown and
                // startPurchase matches the same SKUs the view received.
                priceEntries.clear();
                for (MemberPriceEntry spEntry : memberEntry.price_list) {
                    skuList.add(spEntry.noid);
                    priceEntries.add(spEntry);
                }
                mView.showMemberPrices(skuList, priceEntries, memberEntry);
            }
        }
    }

    @Override
    public void onBuyStarted() {
        LogHelper.info("自动续费后刷新商品列表");
        showPriceGroup(memberEntries);
    }

    @Override
    public boolean isPurchasing() {
        // True once every price group's type is found in purchasedTypes, as decided by
        // pickUnpurchasedEntry.
        return exhausted;
    }

    @Override
    public void onError2(Throwable e) {
        // Errors reported here only close the dialog; no message is shown.
        mView.closeDialog();
    }


    @Override
    public void startPurchase(final GooglePayProduct product, final Device device) {
        final User user = mView.getApp().getCurrentUser();

        // Each entry whose noid equals the product id starts its own order request; with no match
        // nothing happens and no loading dialog appears.
        for (MemberPriceEntry priceEntry : priceEntries) {
            if (priceEntry.noid.equals(product.getProductId())) {
                mView.showLoadingDialog();
                // Converts micros to hundredths of the currency unit: 1,990,000 micros (1.99)
                // gives 199.
                int price = (int) (product.getPriceMicros() / 10000L);
                // The order request runs on an IO thread, and its result is handled on the main
                // thread.
                registerSubscription("commitOrder",
                        ApiClient.createOrder(user.uniqueid, device.did, 1, product.getProductId(), price, product.getCurrencyCode())
                                .map(new Func1<AliPayResponse, String>() {
                                    @Override
                                    public String call(AliPayResponse aliPayResponse) {
                                        // Only status 1 yields a trade number; any other status
                                        // maps to an empty string, which onNext treats as an order
                                        // failure.
                                        if (aliPayResponse.status == 1) {
                                            return aliPayResponse.trade_no;
                                        } else {
                                            return "";
                                        }
                                    }
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<String>() {
                                    @Override
                                    public void onNext(String tradeNo) {
                                        super.onNext(tradeNo);
                                        mView.closeDialog();
                                        // An empty trade number shows the order-error toast
                                        // instead of starting payment.
                                        if (!TextUtils.isEmpty(tradeNo)) {
                                            LogHelper.debug("ZhaoQi ======商品订单号生成成功======== tradeNo = " + tradeNo);
                                            startGooglePay(tradeNo);
                                        } else {
                                            mView.showShortToast(mView.getContext().getString(R.string.member_order_error));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // A failed request only closes the loading dialog.
                                        mView.closeDialog();
                                    }
                                }));
            }
        }
    }

    @Override
    public void listenForDeviceChange() {

    }
}
