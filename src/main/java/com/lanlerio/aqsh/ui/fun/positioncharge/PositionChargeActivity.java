/*
 * Runs a screen where the user picks a device, sees whether it holds a position membership,
 * chooses a store product and starts paying for it. onCreate resolves the device and loads cached
 * membership entries keyed by device id. It then shows the device and draws its membership state,
 * which also creates the BillingHelper. showMemberPrices stores the server price table and starts
 * an asynchronous store query, and onInventoryQueried splits the results into one-time and
 * subscription lists. productList, the adapter's backing list, is refilled from those lists, and
 * selectedIndex points into it. A pay click goes to mAction.startPurchase, and startGooglePay
 * launches the store flow for the selected product.
 */
package com.lanlerio.aqsh.ui.fun.positioncharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePositionMemberEntry;
import com.lanlerio.aqsh.data.entity.MemberPriceEntry;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.aqsh.advertise.DevicePositionMemberCache;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.member.MemberBuyView;
import com.lanlerio.aqsh.ui.fun.member.MemberPayView;
import com.lanlerio.aqsh.ui.fun.member.MemberUserTipDialog;
import com.lanlerio.aqsh.ui.fun.member.StyledClickableSpan;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.googlepay.util.BillingHelper;
import com.lanlerio.googlepay.util.GooglePayProduct;
import com.lanlerio.googlepay.util.PayResult;
import com.lanlerio.googlepay.util.ProductInventory;
import com.lanlerio.library.ui.widget.CircleImageView;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.ui.device.popup.DevicePopup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own purchase, inventory, checkbox and click listener; the two billing
 * listeners are handed over as WeakReference, so the BillingHelper does not keep the activity
 * reachable.
 */
@Router("position_charge")
public class PositionChargeActivity extends BaseActivity<MemberBuyView> implements MemberPayView
        , BillingHelper.PurchaseListener, CompoundButton.OnCheckedChangeListener
        , BillingHelper.InventoryListener, View.OnClickListener {

    /**
     * Index into productList of the chosen product, read by the pay click, startGooglePay and row
     * highlighting; onCheckedChanged resets it to 0 whenever the list is swapped.
     */
    private int selectedIndex = 0;
    /**
     * Scratch value written by applyMemberDesc for one product and read straight after by the row
     * code, so it is only valid right after that call.
     */
    private String memberDesc = "";
    /**
     * Follows the auto-renew checkbox, except that it is forced to false while limitReached is
     * true.
     */
    private boolean autoRenewEnabled = false;
    /**
     * Server price table, replaced in place by showMemberPrices and searched by noid in
     * findThreeMonthPrice, applyMemberDesc and calcSalePrice.
     */
    private List<MemberPriceEntry> memberPriceList = new ArrayList<>();
    private BillingHelper billingHelper;
    /**
     * Set in onInventoryQueried when a subscription product arrives while mAction.isPurchasing()
     * is true; from then on the checkbox refuses to turn on.
     */
    private boolean limitReached;
    /**
     * The same list object is passed to the adapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<GooglePayProduct> productList = new ArrayList<>();
    private BaseQuickAdapter<GooglePayProduct, BaseViewHolder> productAdapter;
    private String pendingOrderId;
    /**
     * Store products of type "inapp" from the latest query; the checkbox shows this list when it
     * is unchecked.
     */
    private List<GooglePayProduct> inAppProductList = new ArrayList<>();
    /**
     * Non-"inapp" products from the latest query; the checkbox shows this list when it is checked.
     */
    private List<GooglePayProduct> subsProductList = new ArrayList<>();
    /**
     * The default ratio originalPrice / unitPrice is 1000 / 600 ≈ 1.667; showMemberPrices
     * overwrites both values from the server entry.
     */
    private int originalPrice = 1000;
    private int unitPrice = 600;
    /**
     * Price of the 3-month product in currency units. It stays 0 until findThreeMonthPrice matches
     * one, and until then calcSalePrice returns 0, so no struck-through price shows.
     */
    private float basePrice = (float) 0.00;

    /**
     * uniqueid of the membership entry of a device that already has a membership, or "" otherwise;
     * the tip click compares it with the current user's uniqueid.
     */
    private String payingUniqueId;

    /**
     * Membership entries keyed by device id; if the cache returns two entries for one did, the
     * later one wins.
     */
    private Map<String, DevicePositionMemberEntry> devicePositionMembers = new HashMap<>();

    protected TextView recordText;
    protected TextView buyTitleText;
    protected TextView priceText;
    protected RecyclerView productRecyclerView;
    protected CheckBox autoRenewCheckBox;
    protected TextView maturityAutomaticText;
    protected View buyView;
    protected View autoPayView;
    protected TextView privacyAgreementText;

    protected CircleImageView headImage;

    protected TextView deviceNameText;

    protected View deviceGroupView;

    /**
     * Takes basePrice from the first months==3 price entry whose noid matches a product; micros
     * are divided by 1,000,000, so 29,990,000 micros become 29.99. If nothing matches, basePrice
     * keeps its old value.
     */
    private void findThreeMonthPrice(List<GooglePayProduct> products) {
        boolean has;
        has = false;
        for (MemberPriceEntry priceEntry : memberPriceList) {
            if (priceEntry.months != 3) continue;
            // Once a match is found, the next 3-month entry ends the loop, so the first match is
            // kept.
            if (!has) {
                for (GooglePayProduct skuDetails : products) {
                    if (priceEntry.noid.equals(skuDetails.getProductId())) {
                        basePrice = skuDetails.getPriceMicros() / 1000000f;
                        has = true;
                        break;
                    }
                }
            } else break;
        }
    }

    /**
     * Currently shown device. showDevice, refreshHeadImage and refreshMemberState read its fields,
     * so it must be set before they run.
     */
    private Device device;

    private void showDevice(Device device) {
        // The head image is looked up by device.did, so the device field must already hold this
        // device.
        deviceNameText.setText(device.nickname);

        //加载头像
        refreshHeadImage();
    }

    private void loadHeadImage(String headImgUrl, ImageView headImgView) {
        GlideImageLoader.loadImage(getContext(), headImgUrl, headImgView, null,
                R.drawable.ic_default_headimg, R.drawable.ic_default_headimg);
    }

    /**
     * Makes two substrings of the localized tip clickable: one opens MemberUserTipDialog type 5,
     * the other type 3. Only the first occurrence of each is linked. If a translation lacks a
     * substring, indexOf returns -1 and that span is skipped.
     */
    private SpannableStringBuilder buildPrivacyText() {
        String privacyTip = getString(R.string.position_charge_member_mi_and_pa);
        SpannableStringBuilder builder = new SpannableStringBuilder(privacyTip);

        String memberInterests = getString(R.string.position_charge_member_member_interests);
        int start = privacyTip.indexOf(memberInterests);
        if (start >= 0) {
            builder.setSpan(new StyledClickableSpan(ResourcesCompat.getColor(getResources(),
                    R.color.color_member_text3, getTheme())) {
                @Override
                public void onClick(View widget) {
                    LogHelper.info("----------点击事件-----------");

                    MemberUserTipDialog.createWithType(5).show(getSupportFragmentManager(), "");
                }
            }, start, start + memberInterests.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String privacyAgreement = getString(R.string.position_charge_member_privacy_agreement);
        start = privacyTip.indexOf(privacyAgreement);
        if (start >= 0) {
            builder.setSpan(new StyledClickableSpan(ResourcesCompat.getColor(getResources(),
                    R.color.color_member_text3, getTheme())) {
                @Override
                public void onClick(View widget) {
                    LogHelper.info("----------点击事件-----------");
                    MemberUserTipDialog.createWithType(3).show(getSupportFragmentManager(), "");
                }
            }, start, start + privacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // ClickableSpan clicks only reach onClick when LinkMovementMethod is set; a highlight
        // color of 0 is transparent, so a tapped link is not shaded.
        privacyAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyAgreementText.setHighlightColor(0);
        privacyAgreementText.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.textBlack, getTheme()));

        return builder;
    }

    /**
     * The optional auto-renew prefix is shown only when issub is 1. Every span runs from the
     * prefix length to the end, so only the end-date part is recolored, shrunk to 75% and set to
     * normal style. For example, with a 10-character prefix and 30 characters in all, the spans
     * cover characters 10 to 30.
     */
    private SpannableStringBuilder buildEndTimeText(DevicePositionMemberEntry memberEntry, int issub) {
        Date endTime = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", memberEntry.end_time);
        String autoRenewTip = "";
        if (issub == 1) {
            autoRenewTip = getString(R.string.member_automatic);
        }
        String endTimeTip = autoRenewTip + getString(R.string.buy_member_cur_end_time,
                DateUtils2.formatDatePattern("yyyy-MM-dd", DateUtils2.addTimeZoneOffset(endTime)));
        SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(endTimeTip);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.deep_orange_450, getTheme()))
                , autoRenewTip.length(), endTimeTip.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f)
                , autoRenewTip.length(), endTimeTip.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL)
                , autoRenewTip.length(), endTimeTip.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    private void loadDevicePositionMembers() {
        // Reads the cached entries for the current user; it runs once from onCreate, and picking
        // another device does not reload them.
        List<DevicePositionMemberEntry> memberEntryList = new DevicePositionMemberCache().getMembersByUser(getApp().getCurrentUser().userId);
        if (memberEntryList.size() > 0) {
            for (int i = 0; i < memberEntryList.size(); i++) {
                DevicePositionMemberEntry item = memberEntryList.get(i);
                devicePositionMembers.put(item.did, item);
            }
        }
    }

    /**
     * Resets memberDesc, then scans every price entry. The last entry whose noid matches and whose
     * desc is non-empty sets it, and the method returns whether any did.
     */
    private boolean applyMemberDesc(String noid) {
        boolean isFound = false;
        memberDesc = "";
        for (MemberPriceEntry priceEntry : memberPriceList) {
            if (priceEntry.noid.equals(noid)) {
                if (!TextUtils.isEmpty(priceEntry.desc)) {
                    isFound = true;
                    memberDesc = priceEntry.desc;
                }
            }
        }

        return isFound;
    }

    private void downloadHeadImage(final BabyInfo babyInfo, final ImageView headImgView) {
        // The request runs on an io thread and results come back on the main thread, so onNext can
        // touch views; registerSubscription keys it as "downloadDeviceHeadImg".
        registerSubscription("downloadDeviceHeadImg", ApiClient.downloadBody(babyInfo.getDid(), babyInfo.path)
                .subscribeOn(Schedulers.io()) //在其他线程中去做网络请求
                .observeOn(AndroidSchedulers.mainThread()) //线程处理完成后，切换到主线程中去处理
                .subscribe(new BaseSubscriber<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String dir = StorageUtils.getAppDirectory(PositionChargeActivity.this.getContext(), "DEVICE_HEADIMG_DIR_KEY") + "/" + babyInfo.getDid();
                        // Files go under the app directory in a subfolder named by device id,
                        // named by the current time, so each download writes a new file.
                        String fileName = dir + "/" + System.currentTimeMillis();
                        try {
                            byte[] bytes = responseBody.bytes();
                            // Only after a write succeeds is local set and the record saved, so
                            // refreshHeadImage can show the file next time without downloading.
                            if (StorageUtils.writeBytesToFile(bytes, fileName)) {
                                LogHelper.print("-----------下载图片成功------------");
                                babyInfo.local = fileName;
                                loadHeadImage(fileName, headImgView);
                                new BabyInfoDao().save(babyInfo);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogHelper.print("---------下载失败--------" + e.getMessage());
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On a failed download the row shows the generic device icon instead of
                        // the default head image.
                        headImgView.setImageResource(R.drawable.icon_device);
                    }
                }));
    }

    /**
     * Order of preference: an existing local file, then a download when both path and did are set,
     * then the default image. With no BabyInfo for the device, the image is left as it was.
     */
    private void refreshHeadImage() {
        if (getApp() == null || headImage == null) {
            return;
        }

        BabyInfo babyInfo = getApp().getBabyInfoByDid(device.did);
        if (babyInfo != null) {
            if (!TextUtils.isEmpty(babyInfo.local) && new File(babyInfo.local).exists()) {
                loadHeadImage(babyInfo.local, headImage);
            } else if (!TextUtils.isEmpty(babyInfo.path) && !TextUtils.isEmpty(babyInfo.getDid())) {
                String local = null;
                LogHelper.info("babyinfo.local=" + local);
                downloadHeadImage(babyInfo, headImage);
            } else {
                headImage.setImageResource(R.drawable.ic_default_headimg);
            }
        }
    }

    /**
     * Gives the price shown struck through before the real price. A months value of 0 is treated
     * as a year: ratio × 12 × basePrice. Other values scale by months / 3. With defaults 1000/600
     * and basePrice 30, a year gives 1.667 × 12 × 30 = 600, and 6 months gives 30 × 1.667 × 2 =
     * 100.
     */
    private float calcSalePrice(String noid) {
        if (TextUtils.isEmpty(noid)) {
            // 0 tells the row code to hide the sale text; an unknown noid at the end gives the
            // same result.
            return 0;
        }

        for (MemberPriceEntry priceEntry : memberPriceList) {
            if (noid.equals(priceEntry.noid)) {
                if (priceEntry.months == 0) {
                    //年卡
                    return (float) originalPrice / unitPrice * 12.0F * basePrice;
                } else {
                    float months = priceEntry.months / 3f;
                    return basePrice * (((float) originalPrice / unitPrice) * months);
                }
            }
        }

        return 0;
    }

    /**
     * Replaces the price table and ratio inputs, then asks the store for the same sku list as both
     * arguments of the query. The answer arrives in onInventoryQueried through a weak listener
     * reference.
     */
    @Override
    public void showMemberPrices(List<String> skuList, List<MemberPriceEntry> memberPrices, NewMemberEntry newMemberEntry) {
        this.originalPrice = newMemberEntry.ori_price;
        this.unitPrice = newMemberEntry.unit_price;

        if (!memberPriceList.isEmpty()) {
            memberPriceList.clear();
        }

        memberPriceList.addAll(memberPrices);

        // billingHelper must already exist, which refreshMemberState in onCreate ensures. Any
        // exception from the query closes the progress dialog and is only logged.
        try {
            LogHelper.debug("JaneDoe ============异步查询商店会员商品================");
            WeakReference<BillingHelper.InventoryListener> inventoryListenerWeakReference = new WeakReference<>(this);
            billingHelper.queryInventoryAsync(true, skuList, skuList, inventoryListenerWeakReference);
        } catch (Exception ex) {
            closeDialog();
            LogHelper.debug("JaneDoe ============查询商店会员商品异常================");
            ex.printStackTrace();
        }
    }

    protected com.lanlerio.aqsh.ui.widget.refresh.widget.TextView nowPayButton;
    protected TextView nowPayTipText;

    /**
     * Opens a drop-down of the app's devices under deviceGroupView. Selecting one swaps device,
     * redraws it and refreshes its membership state. The product list and prices are left as they
     * are.
     */
    public void showDevicePicker() {
        DevicePopup.SelectListener l = new DevicePopup.SelectListener() {
            @Override
            public AQSHApplication getApp() {
                return AQSHApplication.getInstance();
            }

            @Override
            public void onDeviceSelected(Device device) {
                PositionChargeActivity.this.device = device;
                LogHelper.info("当前设备：" + PositionChargeActivity.this.device.nickname);

                showDevice(PositionChargeActivity.this.device);

                refreshMemberState(false);
            }
        };
        DevicePopup.create(getContext(), getApp().getDevices(), getApp().getCurrentDevice(), l).showAsDropDown(deviceGroupView);
    }

    /**
     * isever == 1 takes priority over issub, so a device marked as both shows the permanent toast
     * and state 2. When the cache has no entry for the device, a placeholder entry is built with
     * the device id and 1.
     */
    public void refreshMemberState(boolean fromCompleted) {
        //获取是否是会员，显示不同状态

        DevicePositionMemberEntry memberEntry = devicePositionMembers.get(device.did);
        if (memberEntry == null) {
            memberEntry = new DevicePositionMemberEntry(device.did, 1);
        }

        //0:没有开通会员, 1:已开通会员，2：开通永久会员
        int isMember = 0;
        if (memberEntry.isever == 1) {
            Toast.makeText(this, R.string.member_opened_ever, Toast.LENGTH_SHORT).show();

            isMember = 2;
        } else if (memberEntry.issub == 1) {
            Toast.makeText(this, R.string.member_opened_automatic, Toast.LENGTH_SHORT).show();

            isMember = 1;
        }

        // The billing helper is created once, on the first call, which also makes it available to
        // showMemberPrices; later calls reuse it.
        if (billingHelper == null) {
            billingHelper = new BillingHelper(getApplicationContext());
            WeakReference<BillingHelper.PurchaseListener> purchaseListenerWeakReference = new WeakReference<BillingHelper.PurchaseListener>(this);
            billingHelper.setListener(purchaseListenerWeakReference);
        }

        // A device that already has a membership gets a disabled pay button and a visible tip;
        // payingUniqueId keeps the entry owner for the tip click.
        if (isMember != 0) {
            nowPayButton.setEnabled(false);
            nowPayTipText.setVisibility(View.VISIBLE);
            payingUniqueId = memberEntry.uniqueid;
        } else {
            nowPayButton.setEnabled(true);
            nowPayTipText.setVisibility(View.GONE);
            payingUniqueId = "";
        }

        if (memberEntry.over_flag == 0) {
            //是会员
            if (isMember == 2) {
                //永久
                buyTitleText.setText(R.string.member_time_forever);
            } else {
                //普通会员
                buyTitleText.setText(buildEndTimeText(memberEntry, isMember));
            }
        } else {
            buyTitleText.setText(R.string.buy_member_title);
        }

        // Only callers passing true trigger mAction.onBuyStarted; onCreate and the device picker
        // pass false.
        if (fromCompleted) {
            mAction.onBuyStarted();
        }
    }

    /**
     * Remembers the order name, then launches either a one-time or a subscription purchase for
     * productList[selectedIndex] with request code 100, passing attach through. If the index is
     * out of range or the type is neither "inapp" nor "subs", nothing is launched.
     */
    @Override
    public void startGooglePay(String ordername, String attach) {
        try {
            //记录ordername
            pendingOrderId = ordername;
            //请求Google支付
            LogHelper.info("开始请求google支付");
            if (selectedIndex >= 0 && selectedIndex < productList.size()) {
                GooglePayProduct product = productList.get(selectedIndex);
                if ("inapp".equals(product.getProductType())) {
                    billingHelper.launchPurchaseFlow(this, product.getProductId(), 100, this, attach);
                } else if ("subs".equals(product.getProductType())) {
                    billingHelper.launchSubscriptionPurchaseFlow(this, product.getProductId(), 100, this, attach);
                }
            }
        } catch (BillingHelper.BillingException e) {
            throw null;
        }
    }

    /**
     * The progress dialog is closed whatever the result; the lists are rebuilt only on success
     * with a non-null inventory.
     */
    @Override
    public void onInventoryQueried(final PayResult result, final ProductInventory inv, final List<String> skuList) {
        closeDialog();
        if (result != null && result.isSuccess() && inv != null) {
            LogHelper.debug("JaneDoe ============异步查询商店会员商品成功================");
            productList.clear();
            inAppProductList.clear();
            subsProductList.clear();
            // Products keep skuList order; skus the inventory does not know are skipped.
            for (String s : skuList) {
                GooglePayProduct product = inv.getProduct(s);
                if (product != null) {
                    if ("inapp".equals(product.getProductType())) {
                        inAppProductList.add(product);
                    } else {
                        //优先subs
                        if (mAction.isPurchasing()) {
                            LogHelper.info("续订已用完");
                            // If the box is checked, unchecking it runs onCheckedChanged right
                            // away, before limitReached becomes true, so that call takes its
                            // non-limited branch.
                            autoRenewCheckBox.setChecked(false);
                            limitReached = true;
                        } else {
                            subsProductList.add(product);
                        }
                    }
                }
            }
            LogHelper.debug("JaneDoe ============装载商品，开始显示================");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Subscriptions are preferred. One-time products are used only when there are
                    // no subscriptions, and then the auto-pay row is hidden unless limitReached is
                    // true. With neither kind, the whole buy area is hidden.
                    if (subsProductList.size() > 0) {
                        if (autoPayView != null) autoPayView.setVisibility(View.VISIBLE);
                        productList.addAll(subsProductList);
                    } else if (inAppProductList.size() > 0) {
                        if (!limitReached) {
                            if (autoPayView != null) autoPayView.setVisibility(View.GONE);
                        }
                        productList.addAll(inAppProductList);
                    } else {
                        if (buyView != null) buyView.setVisibility(View.GONE);
                    }
                    productAdapter.notifyDataSetChanged();
                }
            });
            // basePrice comes from the one-time list when it has items, otherwise from the
            // subscription list.
            if (!inAppProductList.isEmpty()) {
                findThreeMonthPrice(inAppProductList);
            } else {
                if (!subsProductList.isEmpty()) {
                    findThreeMonthPrice(subsProductList);
                }
            }

        } else {
            LogHelper.debug("JaneDoe =======onQueryInventoryFinished=====查询商店会员商品异常================");
        }
    }

    @Override
    public void refreshMemberInfo() {
    }

    @Override
    public MemberBuyView getAction() {
        // Builds a new presenter bound to this view on every call.
        return new PositionChargePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_position_charge;
    }

    /**
     * Binds the layout's views to fields and routes clicks on the record, pay, renewal-agreement
     * and tip views to onClick.
     */
    @Override
    protected void initViews() {
        super.initViews();

        this.recordText = (TextView) findViewById(R.id.tv_right);
        this.buyTitleText = (TextView) findViewById(R.id.tv_buy_title);
        this.priceText = (TextView) findViewById(R.id.tv_price);
        this.productRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.autoRenewCheckBox = (CheckBox) findViewById(R.id.cb_select);
        this.maturityAutomaticText = (TextView) findViewById(R.id.tv_maturity_automatic);
        this.buyView = findViewById(R.id.ll_buy_view);
        this.autoPayView = findViewById(R.id.rl_auto_pay);
        this.privacyAgreementText = (TextView) findViewById(R.id.tv_privacy_agreement);
        this.headImage = (CircleImageView) findViewById(R.id.iv_device_position_charge);
        this.deviceNameText = (TextView) findViewById(R.id.tv_devicename_position_charge);
        deviceGroupView = findViewById(R.id.group_device_position_charge);
        nowPayButton = (com.lanlerio.aqsh.ui.widget.refresh.widget.TextView) findViewById(R.id.tv_now_pay);
        nowPayTipText = (TextView) findViewById(R.id.tv_now_pay_showtip);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.tv_now_pay).setOnClickListener(this);
        findViewById(R.id.tv_renewal_agreement).setOnClickListener(this);
        findViewById(R.id.tv_now_pay_showtip).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When limitReached is true, turning the box on is undone and explained in a one-button
     * dialog. The undo call comes back here with isChecked false and only clears autoRenewEnabled.
     * Otherwise the list swaps between subscription and one-time products, and the selection goes
     * back to the first row.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (limitReached) {
            autoRenewEnabled = false;
            if (isChecked) {
                //修复状态
                autoRenewCheckBox.setChecked(false); //次数用完
                SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.position_charge_limit_count_tip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                dialog.setEnsureText(R.string.i_know);
                dialog.setCancelVisible(false);

                dialog.show(getSupportFragmentManager(), null);
            }
        } else {
            autoRenewEnabled = isChecked;
            productList.clear();
            selectedIndex = 0;
            if (autoRenewEnabled) {
                productList.addAll(subsProductList);
            } else {
                productList.addAll(inAppProductList);
            }
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Opens the routed record screen with PARAM 1.
                Intent intent = Routers.resolve(getContext(), "SecurityGuard://memberRecorder");
                intent.putExtra("PARAM", 1);
                startActivity(intent);
                break;
            case R.id.tv_now_pay:
                // The guard keeps a click from indexing past an empty or shortened list; the
                // purchase request carries the selected product and the current device.
                if (productList != null && selectedIndex >= 0 && productList.size() > selectedIndex) {
                    mAction.startPurchase(productList.get(selectedIndex), device);
                }
                break;
            case R.id.tv_renewal_agreement:
                MemberUserTipDialog.createWithType(4).show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_now_pay_showtip:
                // The toast shows only when the device's membership belongs to a uniqueid other
                // than the current user's; otherwise the click does nothing.
                if (!TextUtils.isEmpty(payingUniqueId) && !payingUniqueId.equals(getApp().getCurrentUser().uniqueid)) {
                    showShortToast(R.string.position_charge_have_pay_tip);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent extra "device" takes priority; without it, the app's current device is used.
        this.device = (Device) getIntent().getSerializableExtra("device");
        if (this.device == null) {
            this.device = getApp().getCurrentDevice();
        } else {
            LogHelper.info("当前设备：" + this.device.did + "，" + this.device.nickname);
        }

        setTitleBarTitle(getString(R.string.buy_member_title));

        // Entries must be loaded before refreshMemberState, which looks up the device among them.
        loadDevicePositionMembers();

        showDevice(this.device);
        deviceGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevicePicker();
            }
        });

        this.recordText.setText(R.string.buy_member_tran_record);

        this.privacyAgreementText.setText(buildPrivacyText());

        // Creates billingHelper, so it must run before any showMemberPrices call. The adapter does
        // not exist yet, but this path does not touch it.
        refreshMemberState(false);

        this.productRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.productRecyclerView.setNestedScrollingEnabled(false);
        this.productRecyclerView.setHasFixedSize(true);

        this.productAdapter = new BaseQuickAdapter<GooglePayProduct, BaseViewHolder>(R.layout.item_open_member,
                productList) {
            @Override
            @SuppressLint("StringFormatInvalid")
            protected void m(BaseViewHolder holder, GooglePayProduct item) {
                // memberDesc is one shared field, so applyMemberDesc runs for each row before
                // memberDesc is read below.
                boolean isFound = applyMemberDesc(item.getProductId());
                holder.c(R.id.cb_select)
                        .x(R.id.tv_month, item.getTitle())
                        .x(R.id.tv_money, item.getPrice())
                        .z(R.id.tv_desc, isFound)
                        .x(R.id.tv_desc, memberDesc);

                // A non-zero sale price shows tv_sale struck through. With a description it is
                // shown as a plain two-decimal number, so 100 becomes "100.00"; without one it is
                // wrapped in the original-price string.
                float salePrice = calcSalePrice(item.getProductId());
                TextView saleText = (TextView) holder.j(R.id.tv_sale);
                if (salePrice != 0) {
                    saleText.setVisibility(View.VISIBLE);
                    if (isFound) {
                        saleText.setText(String.format(Locale.getDefault(), "%.2f",
                                salePrice));
                    } else {
                        saleText.setText(getString(R.string.
                                        buy_member_original_price,
                                salePrice));
                    }
                    saleText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG /*删除线*/
                            | Paint.ANTI_ALIAS_FLAG); /*抗锯齿*/
                    saleText.invalidate();
                } else {
                    saleText.setVisibility(View.GONE);
                }

                // The row at selectedIndex is checked, and its trimmed price is copied into
                // priceText, so the summary price follows the selection when that row is drawn.
                if (selectedIndex == holder.getAdapterPosition()) {
                    holder.o(R.id.cb_select, true);
                    priceText.setText(item.getPrice().trim());
                } else {
                    holder.o(R.id.cb_select, false);
                }
            }
        };

        this.productAdapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                // The body ignores positions outside productList. A click on a row's cb_select
                // moves selectedIndex and redraws every row, so the old row is unchecked.
                if (position < 0 || position >= productList.size()) {
                    return false;
                }
                if (view.getId() == R.id.cb_select) {
                    selectedIndex = position;
                    productAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        this.productRecyclerView.setAdapter(this.productAdapter);

        // The listener is attached after the adapter exists because setChecked(true) fires
        // onCheckedChanged, which calls productAdapter.notifyDataSetChanged.
        this.autoRenewCheckBox.setOnCheckedChangeListener(this);
        this.autoRenewCheckBox.setChecked(true);

        // mAction.listenForDeviceChange runs last, after the views, adapter and billing helper are
        // ready.
        mAction.listenForDeviceChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // billingHelper exists only once refreshMemberState has run; exceptions from dispose are
        // printed and not rethrown.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
