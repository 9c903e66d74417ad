/*
 * Membership purchase screen that joins the server's price entries with product details from the
 * store billing helper. refreshUserStatus hides the buy section for users whose isever or issub is
 * 1; for other users it creates the billing helper once. showMemberPrices stores the price entries
 * and starts an inventory query for the given product ids. onInventoryQueried splits the returned
 * products into in-app and subscription lists, fills displayItems from one of them and derives the
 * one-month rate used for the struck-through prices. The auto-renew checkbox swaps displayItems
 * between the two lists, and the pay button hands the product at selectedIndex to the presenter;
 * startGooglePay then launches the purchase flow that matches that product's type.
 */
package com.lanlerio.aqsh.ui.fun.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.MemberPriceEntry;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.googlepay.util.BillingHelper;
import com.lanlerio.googlepay.util.GooglePayProduct;
import com.lanlerio.googlepay.util.PayResult;
import com.lanlerio.googlepay.util.ProductInventory;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用途：购买安全卫士服务
 */
@Router("buyMember")
public class BuyMemberActivity extends BaseActivity<MemberPayActions> implements MemberPayView, BillingHelper.InventoryListener,
        CompoundButton.OnCheckedChangeListener, BillingHelper.PurchaseListener, View.OnClickListener {

    protected TextView rightTitleText;
    protected TextView buyTitleText;
    protected TextView priceText;
    protected RecyclerView recyclerView;
    protected CheckBox selectCheckBox;
    /**
     * Renders displayItems; a row's checked state and the bottom price both come from
     * selectedIndex.
     */
    private BaseQuickAdapter<GooglePayProduct, BaseViewHolder> memberAdapter;
    /**
     * Position in displayItems. It is reset to 0 whenever the checkbox swaps lists, and changed by
     * a tap on a row's checkbox.
     */
    private int selectedIndex = 0;
    /**
     * Scratch value that hasDesc writes while a row is bound; the same bind reads it right after.
     */
    private String selectedDesc = "";
    private boolean autoRenew = false;
    /**
     * Server price entries, matched to store products by comparing noid with the product id.
     */
    private List<MemberPriceEntry> priceEntries = new ArrayList<>();
    /**
     * The list the rows show; it is refilled from inAppItems or subscriptionItems, which hold the
     * last inventory result split by product type.
     */
    private List<GooglePayProduct> displayItems = new ArrayList<>();
    private List<GooglePayProduct> inAppItems = new ArrayList<>();
    private List<GooglePayProduct> subscriptionItems = new ArrayList<>();
    private BillingHelper billingHelper;
    /**
     * Defaults used until showMemberPrices overwrites them with the server's values.
     */
    private int oriPrice = 1000;
    private int unitPrice = 600;
    /**
     * Stays 0 until an inventory result sets it, so every sale price computes to 0 and stays
     * hidden before then.
     */
    private float unitPriceRate = 0.0f;
    /**
     * Order number from the presenter, passed on to whichever purchase flow is launched.
     */
    private String payOrderNo;
    private String payExtra;
    protected TextView maturityText;
    protected View buyView;
    protected View autoPayView;
    protected TextView titleText;
    protected TextView subText;
    protected TextView privacyText;

    @Override
    public int getLayoutId() {
        return R.layout.act_buy_member;
    }

    /**
     * Computes the crossed-out reference price as oriPrice/unitPrice times the months times the
     * one-month store price. A months value of 0 counts as 36 months. Example: with 1000/600 ≈
     * 1.667, 12 months and a rate of 1.99, the result is 1.667 × 12 × 1.99 ≈ 39.80. It returns 0
     * for an empty id or no matching entry. The float cast keeps the ratio from being cut to the
     * integer 1.
     */
    private float calcSalePrice(String noid) {
        float salePrice = 0f;
        if (!TextUtils.isEmpty(noid)) {
            for (MemberPriceEntry item : priceEntries) {
                if (noid.equals(item.noid)) {
                    if (item.months == 0) {
                        salePrice = (float) oriPrice / unitPrice * 36 * unitPriceRate;
                    } else {
                        salePrice = (float) oriPrice / unitPrice * item.months * unitPriceRate;
                    }
                    break;
                }
            }
        }
        return salePrice;
    }

    /**
     * Takes the rate from the first months == 1 entry whose noid matches a product in the list;
     * priceMicros 1990000 gives 1.99. Non-matching one-month entries are passed over, and if none
     * match, the previous rate is kept.
     */
    private void updateUnitPriceRate(List<GooglePayProduct> list) {
        boolean find = false;
        for (MemberPriceEntry entry : priceEntries) {
            if (entry.months == 1) {
                if (find) {
                    break;
                }
                for (GooglePayProduct price : list) {
                    if (entry.noid.equals(price.getProductId())) {
                        unitPriceRate = price.getPriceMicros() / 1000000f;
                        find = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(getString(R.string.buy_member_title));
        rightTitleText.setText(R.string.buy_member_tran_record);
        privacyText.setText(buildPrivacyText());
        refreshUserStatus();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        memberAdapter = new BaseQuickAdapter<GooglePayProduct, BaseViewHolder>(R.layout.item_open_member, displayItems) {
            @Override
            @SuppressLint("StringFormatInvalid")
            protected void m(BaseViewHolder holder, GooglePayProduct entry) {
                // hasDesc also sets selectedDesc, so it must run before selectedDesc is written
                // into the row.
                boolean hasDesc = hasDesc(entry.getProductId());
                holder.c(R.id.cb_select)
                        .x(R.id.tv_month, entry.getTitle())
                        .x(R.id.tv_money, entry.getPrice())
                        .z(R.id.tv_desc, hasDesc)
                        .x(R.id.tv_desc, selectedDesc);

                float salePrice = calcSalePrice(entry.getProductId());

                TextView salePriceText = (TextView) holder.j(R.id.tv_sale);
                // With a description, only the number is shown, to two decimals; without one, the
                // value is wrapped in the original-price string.
                if (salePrice != 0f) {
                    salePriceText.setVisibility(View.VISIBLE);
                    if (hasDesc) {
                        salePriceText.setText(String.format(Locale.getDefault(), "%.2f", salePrice));
                    } else {
                        salePriceText.setText(getString(R.string.buy_member_original_price, salePrice));
                    }
                    // 横线
                    salePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    salePriceText.invalidate();
                } else {
                    salePriceText.setVisibility(View.GONE);
                }

                // Binding the selected row also copies its price to the shared price label, so the
                // bottom price follows the selection on each redraw.
                if (selectedIndex == holder.getAdapterPosition()) {
                    holder.o(R.id.cb_select, true);
                    priceText.setText(entry.getPrice().trim());
                } else {
                    holder.o(R.id.cb_select, false);
                }
            }
        };
        memberAdapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                // Only a tap on a row's checkbox within range changes the selection; the full
                // redraw then unchecks the old row and checks the new one.
                if (position >= 0 && position < displayItems.size()) {
                    if (view.getId() == R.id.cb_select) {
                        selectedIndex = position;
                        memberAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });
        recyclerView.setAdapter(memberAdapter);
        // The listener is attached before setChecked(true), so if the box started unchecked,
        // onCheckedChanged runs and sets autoRenew to true.
        selectCheckBox.setOnCheckedChangeListener(this);
        selectCheckBox.setChecked(true);
        mAction.listenForMemberInfo();

        mAction.loadPhoneInfo();
    }

    public void refreshUserStatus() {
        User user = getApp().getCurrentUser();
        LogHelper.info("user.isever:" + user.isever + ",user.issub:" + user.issub);
        if (user.isever == 1) {
            buyView.setVisibility(View.GONE);
            showShortToast(R.string.member_opened_ever);
        } else if (user.issub == 1) {
            buyView.setVisibility(View.GONE);
            showShortToast(R.string.member_opened_automatic);
        } else {
            // A level above 0 with over_flag 0 shows the renewal title with the current end date;
            // anything else shows the plain buy title.
            if (user.over_flag == 0 && user.level > 0) {
                buyTitleText.setText(buildRenewalText(user));
            } else {
                buyTitleText.setText(R.string.buy_member_buy_service);
            }

            // The helper is set up only once, and later calls from refreshMemberInfo reuse it.
            // Only a weak reference to this activity is handed to it.
            if (billingHelper == null) {// 初始化支付库
                billingHelper = new BillingHelper(getApplicationContext());
                WeakReference reference = new WeakReference<>(this);
                billingHelper.startSetup(reference);
            }
        }
    }

    /**
     * The message is the renewal label followed by the end date. The colour, the 75% size and the
     * normal style cover only the date part, from the label's length to the end.
     */
    private SpannableStringBuilder buildRenewalText(User user) {
        Date dateEnd = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", user.end_time);
        String renewal = getString(R.string.buy_member_renewal_fee);
        String msg = renewal + getString(R.string.buy_member_cur_end_time, DateUtils2.formatDatePattern("yyyy-MM-dd",
                DateUtils2.addTimeZoneOffset(dateEnd)));

        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(msg);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.deep_orange_450, getTheme()));//设置字体颜色
        ssb.setSpan(colorSpan, renewal.length(), msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.75f), renewal.length(), msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.NORMAL), renewal.length(), msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Each of the two phrases found in the localized text becomes a clickable span opening tip
     * dialog type 2 or 3. Only its first occurrence is linked. A phrase missing from a translation
     * gives indexOf -1, and its span is skipped.
     */
    private SpannableStringBuilder buildPrivacyText() {
        String privacyText = getString(R.string.member_mi_and_pa);
        SpannableStringBuilder ssb = new SpannableStringBuilder(privacyText);
        String interests = getString(R.string.member_member_interests);
        int start = privacyText.indexOf(interests);
        if (start >= 0) {
            ssb.setSpan(new StyledClickableSpan(ResourcesCompat.getColor(getResources(), R.color.color_member_text3, getTheme())) {
                        @Override
                        public void onClick(View widget) {
                            LogHelper.info("----------点击事件-----------");
                            MemberUserTipDialog.createWithType(2)
                                    .show(getSupportFragmentManager(), "");
                        }
                    },
                    start, start + interests.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //服务与隐私协议
        String privacy = getString(R.string.member_privacy_agreement);
        int privacyStart = privacyText.indexOf(privacy);
        if (privacyStart >= 0) {
            ssb.setSpan(new StyledClickableSpan(ResourcesCompat.getColor(getResources(), R.color.color_member_text3, getTheme())) {
                        @Override
                        public void onClick(View widget) {
                            LogHelper.info("----------点击事件-----------");
                            MemberUserTipDialog.createWithType(3)
                                    .show(getSupportFragmentManager(), "");
                        }
                    },
                    privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Clickable spans receive taps only with LinkMovementMethod set. The transparent highlight
        // removes the coloured box shown while a link is pressed.
        this.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyText.setHighlightColor(Color.TRANSPARENT);
        this.privacyText.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.textBlack, getTheme()));
        return ssb;
    }

    @Override
    protected void initViews() {
        super.initViews();
        rightTitleText = (TextView) findViewById(R.id.tv_right);
        buyTitleText = (TextView) findViewById(R.id.tv_buy_title);
        priceText = (TextView) findViewById(R.id.tv_price);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_select);
        maturityText = (TextView) findViewById(R.id.tv_maturity_automatic);
        buyView = findViewById(R.id.ll_buy_view);
        autoPayView = findViewById(R.id.rl_auto_pay);
        titleText = (TextView) findViewById(R.id.tv_title);
        subText = (TextView) findViewById(R.id.tv_sub);
        privacyText = (TextView) findViewById(R.id.tv_privacy_agreement);

        // All three clickable views route to onClick, which switches on the view id.
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.tv_now_pay).setOnClickListener(this);
        findViewById(R.id.tv_renewal_agreement).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies one price response: it replaces the server prices and the header texts, then asks
     * the store about the product ids in list. The answer arrives through onInventoryQueried.
     */
    @Override
    public void showMemberPrices(List<String> list, List<MemberPriceEntry> prices, NewMemberEntry entry) {
        oriPrice = entry.ori_price;
        unitPrice = entry.unit_price;

        if (TextUtils.isEmpty(entry.title)) {
            titleText.setText(R.string.buy_member_remove_adv);
        } else {
            titleText.setText(entry.title);
        }

        // The subtitle shows a date range only when both dates are present; otherwise it falls
        // back to the generic text.
        if (TextUtils.isEmpty(entry.begin_date) || TextUtils.isEmpty(entry.end_date)) {
            subText.setText(R.string.buy_member_remove_all_adv);
        } else {
            Date startTime = DateUtils2.parseDateOrNow("yyyy-MM-dd", entry.begin_date);
            Date endTime = DateUtils2.parseDateOrNow("yyyy-MM-dd", entry.end_date);

            String startTimeString = DateUtils2.formatDate("yyyy.MM.dd", DateUtils2.addTimeZoneOffset(startTime));
            String endTimeString = DateUtils2.formatDate("yyyy.MM.dd", DateUtils2.addTimeZoneOffset(endTime));

            subText.setText(getString(R.string.member_link_code, startTimeString, endTimeString));
        }

        // Clear then addAll replaces the entries outright, so no noid from an earlier response
        // remains.
        if (!priceEntries.isEmpty()) {
            priceEntries.clear();
        }
        priceEntries.addAll(prices);
        // Any exception from starting the query is logged, and the dialog is closed so the screen
        // does not stay blocked.
        try {
            LogHelper.info("Alex ============异步查询商店会员商品================" + list.size());
            WeakReference reference = new WeakReference<>(this);
            billingHelper.queryInventoryAsync(true, list, list, reference);
        } catch (Exception e) {
            closeDialog();
            LogHelper.info("Alex ============查询商店会员商品异常================");
            e.printStackTrace();
        }
    }

    @Override
    public MemberPayActions getAction() {
        return new MemberPayPresenter(this);
    }

    /**
     * Stores the order number and launches the purchase flow that matches the selected product's
     * type. A type other than "inapp" or "subs", or an out-of-range index, launches nothing.
     */
    @Override
    public void startGooglePay(String orderId, String extrasJson) {
        try {
            payOrderNo = orderId;
            payExtra = extrasJson;
            if (selectedIndex >= 0 && selectedIndex < displayItems.size()) {
                GooglePayProduct getItem = displayItems.get(selectedIndex);
                if ("inapp".equals(getItem.getProductType())) {
                    billingHelper.launchPurchaseFlow(this, getItem.getProductId(), 100, this, payOrderNo);
                } else if ("subs".equals(getItem.getProductType())) {
                    billingHelper.launchSubscriptionPurchaseFlow(this, getItem.getProductId(), 100, this, payOrderNo);
                }
            }
        } catch (BillingHelper.BillingException e) {
            throw null;
        }
    }

    @Override
    public void onInventoryQueried(PayResult result,
                                   ProductInventory inventory,
                                   List<String> list) {
        // The dialog is closed before the result is checked, so a failed query also ends the
        // waiting state.
        closeDialog();
        if (result != null && result.isSuccess() && inventory != null) {
            LogHelper.info("Alex ============异步查询商店会员商品成功================");
            displayItems.clear();
            inAppItems.clear();
            subscriptionItems.clear();
            // Walking the requested ids keeps the display order of list. Ids absent from the
            // inventory are dropped, and any type other than "inapp" is filed as a subscription.
            for (String sku : list) {
                GooglePayProduct item = inventory.getProduct(sku);
                if (item != null) {
                    if ("inapp".equals(item.getProductType())) {
                        inAppItems.add(item);
                    } else {
                        subscriptionItems.add(item);
                    }
                }
            }
            LogHelper.info("Alex ============装载商品，开始显示================");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Subscriptions take precedence and show the auto-pay row. In-app items alone
                    // hide that row, and no products at all hide the whole buy section.
                    if (subscriptionItems.size() > 0) {
                        if (autoPayView != null) {
                            autoPayView.setVisibility(View.VISIBLE);
                        }
                        displayItems.addAll(subscriptionItems);
                    } else if (inAppItems.size() > 0) {
                        if (autoPayView != null) {
                            autoPayView.setVisibility(View.GONE);
                        }
                        displayItems.addAll(inAppItems);
                    } else {
                        if (buyView != null) {
                            buyView.setVisibility(View.GONE);
                        }
                    }
                    memberAdapter.notifyDataSetChanged();
                }
            });

            // The rate is taken from in-app products first and from subscriptions only when there
            // are no in-app products.
            if (!inAppItems.isEmpty()) {
                updateUnitPriceRate(inAppItems);
            } else if (!subscriptionItems.isEmpty()) {
                updateUnitPriceRate(subscriptionItems);
            }
        } else {
            LogHelper.info("Alex =======onQueryInventoryFinished=====查询商店会员商品异常================" + (result != null ? result.getMessage() : ""));
        }
    }

    @Override
    public void refreshMemberInfo() {
        refreshUserStatus();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection goes back to the first row, because the old index may not exist in the
        // other list.
        autoRenew = isChecked;
        displayItems.clear();
        selectedIndex = 0;
        if (autoRenew) {
            displayItems.addAll(subscriptionItems);
        } else {
            displayItems.addAll(inAppItems);
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Clears selectedDesc first, so a row without a description never shows the previous row's
     * text. The loop does not break, so the last matching entry with a description wins.
     */
    private boolean hasDesc(String noid) {
        boolean has = false;
        selectedDesc = "";
        for (MemberPriceEntry item : priceEntries) {
            if (item.noid.equals(noid) && !TextUtils.isEmpty(item.desc)) {
                has = true;
                selectedDesc = item.desc;
            }
        }
        return has;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                open("SecurityGuard://memberRecorder");
                break;
            case R.id.tv_now_pay:
                // 获取选择的会员项目并发送请求
                if (displayItems != null && selectedIndex >= 0 && displayItems.size() > selectedIndex) {
                    GooglePayProduct google = displayItems.get(selectedIndex);
                    mAction.commitGooglePurchase(google);
                }

                break;
            case R.id.tv_renewal_agreement:
                //出现 续费协议 对话框
                MemberUserTipDialog.createWithType(1)
                        .show(getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposal errors are only printed, so the activity still finishes being destroyed.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
