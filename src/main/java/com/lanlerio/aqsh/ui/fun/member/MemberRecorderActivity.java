/*
 * Shows the user's member purchase records as a pageable list with pull-to-refresh and load-more.
 * The intent extra PARAM sets recorderType, which picks the device record layout (1) or the
 * general one, and changes how titles and status are read. Requests go to the presenter with a
 * load type: 1 for the first load, 2 for refresh and 3 for load-more; load-more uses the id of the
 * last shown record as its cursor. Results land in onRecordsLoaded, which replaces or extends the
 * list the adapter shows. Currency symbols come from a JSON asset, and a contact dialog lets the
 * user copy the support address.
 */
package com.lanlerio.aqsh.ui.fun.member;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.MemberRecorderEntry;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Router("memberRecorder")
public class MemberRecorderActivity extends BaseRefreshActivity<MemberRecorderAction> implements MemberRecorderView, View.OnClickListener {

    //定义变量
    private List<MemberRecorderEntry> entries = new ArrayList<>();
    /**
     * A value of 1 selects the device record layout and fields. It is read from the intent before
     * super.onCreate.
     */
    private int recorderType;
    protected TextView contactButton;
    /**
     * Map from currency code to symbol, parsed from the asset. It is null until loadCurrencyCodes
     * runs, and until then getCurrencySymbol falls back to the raw code.
     */
    private Map<String, Object> currencyCodes;
    /**
     * Address shown in the contact dialog and copied by its confirm button.
     */
    private String supportEmail = "support@vendor.example";

    /**
     * Reads the asset line by line into one string, dropping the line breaks, then parses it. On
     * IOException, whatever was read so far is still parsed.
     */
    private void loadCurrencyCodes() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getResources().getAssets();
            InputStream in = assetManager.open("currency_coding_symbol.json");//文件名
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            inputStreamReader.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String json = stringBuilder.toString();
        LogHelper.debug("DevTag json = " + json);
        currencyCodes = JsonUtils.parseJsonToMap(json);
    }

    /**
     * Turns a subscription type code into a label: 002 gives (B), 003 gives (C), and anything
     * else, null included, gives (A).
     */
    private String getSubscriptionSuffix(String subscriptionType) {
        String subscriptionSuffix = "(A)";
        if ("002".equals(subscriptionType)) {
            subscriptionSuffix = "(B)";
        } else if ("003".equals(subscriptionType)) {
            subscriptionSuffix = "(C)";
        }
        return subscriptionSuffix;
    }

    /**
     * Returns the symbol when the map holds a String for the code. Otherwise it returns the code
     * itself, so a missing map or an unknown code shows the raw code in the price text.
     */
    private String getCurrencySymbol(String curCoding) {
        if (currencyCodes != null && !TextUtils.isEmpty(curCoding)) {
            Object tmp = currencyCodes.get(curCoding);
            if (tmp != null && tmp instanceof String) {
                return (String) tmp;
            }
        }
        LogHelper.debug("DevTag 当前货币符号curCoding = " + curCoding);
        return curCoding;
    }


    //方法重写
    @Override
    public MemberRecorderAction getAction() {
        return new MemberRecorderPresenter(this);
    }

    /**
     * Cursor for the next request. It is empty when nothing is shown, the first record's id for
     * load type 2, and the last record's id otherwise; with ids a, b, c, load-more sends c.
     */
    private String getPageCursor(int loadType) {
        String pageCursor = "";
        if (!entries.isEmpty()) {
            int size = entries.size();
            if (loadType == 2) {
                pageCursor = entries.get(0).id;
            } else {
                pageCursor = entries.get(size - 1).id;
            }
        }
        return pageCursor;
    }

    @Override
    public void onRecordsLoaded(List<MemberRecorderEntry> entries, int loadType) {
        // A null or empty page leaves the list untouched, even on refresh, so the old records
        // stay. Otherwise types 1 and 2 replace the list and other types append to it.
        if (entries != null && !entries.isEmpty()) {
            if (loadType == 1 || loadType == 2) { //刷新以后，清除原来的数据
                this.entries.clear();
            }
            this.entries.addAll(entries);
        }
        // Runs whether or not records arrived, the same step taken after a failed load.
        performAction();
    }

    @Override
    public void onLoadFailed() {
        performAction();
    }

    /**
     * Builds the contact text: the support address, a newline, then the problem-solving message.
     * The address part gets 1.25 times the text size and a color span.
     */
    private SpannableStringBuilder buildContactText() {
        String booksCount = supportEmail;
        String str2 = getString(R.string.member_solve_the_problem);
        String str = booksCount + "\n" + str2;

        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(str);

        ForegroundColorSpan fcs1 = new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.black_alpha_150, getTheme()));
        sb.setSpan(fcs1, str2.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
        sb.setSpan(rss, 0, booksCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan fcs2 = new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.black_alpha_150, getTheme()));
        sb.setSpan(fcs2, 0, booksCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Shows the contact text with a copy button; clicking it puts the address on the clipboard and
     * shows a toast.
     */
    private void showContactDialog() {
        SgAlertDialog dialog = SgAlertDialog.newInstance(buildContactText().toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringHelper.copyToClipboard(getContext(), supportEmail);
                showShortToast(R.string.my_copy_success);
            }
        });
        dialog.setEnsureText(R.string.my_btn_copy);
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public int getRecorderType() {
        return recorderType;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The layout follows recorderType. The adapter is handed the entries list itself, so
        // changes made by onRecordsLoaded are changes to what it shows.
        BaseQuickAdapter<MemberRecorderEntry, BaseViewHolder> adapter = new BaseQuickAdapter<MemberRecorderEntry, BaseViewHolder>(recorderType == 1 ? R.layout.item_device_member_recorder : R.layout.item_member_recorder, entries) {
            @Override
            protected void convert(BaseViewHolder holder, MemberRecorderEntry entry) {
                // Status comes from state, or from or_status for device records.
                int status = entry.state;
                int duration = entry.months;// 充值时长
                // 0 months means a permanent membership. Otherwise the months fill the level
                // string, for example 12 fills it with 12.
                String level = duration == 0 ? getString(R.string.member_level_forever) : getString(R.string.member_level_1, duration);//充值时长 0: 永久
                String recountTitle = "--";
                // Device records get a title built from the months, plus a (A), (B) or (C) suffix
                // when issub is 1, and show the device nickname when the layout has that view.
                if (recorderType == 1) {
                    status = entry.or_status;
                    recountTitle = getString(R.string.position_charge_record_title, entry.months);
                    if (entry.issub == 1) {
                        recountTitle += getSubscriptionSuffix(entry.m_type);
                    }

                    String deviceNickeName = getString(R.string.nickname_) + entry.did_nname;
                    View deviceNickeNameView = holder.getView(R.id.tv_device_name);
                    if (deviceNickeNameView != null) {
                        ((TextView) deviceNickeNameView).setText(deviceNickeName);
                    }
                    holder.setText(R.id.tv_member_title, recountTitle);
                } else {
                    // General records show the level text only when level is 1, and -- otherwise.
                    holder.setText(R.id.tv_member_title, entry.level == 1 ? level : recountTitle);
                }
                holder.c(R.id.rl_root)//记录项
                        .c(R.id.tv_copy)//复制
                ;
                // pay_type 4 gets the buy_member_pay_google label; any other value gets
                // buy_member_pay_apple.
                String payTypeStr = entry.pay_type == 4 ? getString(R.string.buy_member_pay_google) : getString(R.string.buy_member_pay_apple);
                // An empty end_time shows --, even for permanent plans. When an end time is
                // present, 0 months shows the forever text instead of the date.
                String endTime = TextUtils.isEmpty(entry.end_time) ? "--" : (entry.months == 0 ? getString(R.string.member_time_forever) : entry.end_time);//结束时间
                // pay_price is in hundredths, so 499 shows as 4.99 after the currency symbol.
                // Empty times and an empty trade number show --.
                holder.setText(R.id.tv_price, getString(R.string.buy_member_price, getCurrencySymbol(entry.curr_code), entry.pay_price / 100.0f))//支付金额
                        .setText(R.id.tv_start_time, getString(R.string.buy_member_start_time, TextUtils.isEmpty(entry.begin_time) ? "--" : entry.begin_time))//开始时间
                        .setText(R.id.tv_end_time, getString(R.string.buy_member_end_time, endTime))//结束时间
                        .setText(R.id.tv_sale_time, getString(R.string.buy_member_pay_time, TextUtils.isEmpty(entry.pay_time) ? "--" : entry.pay_time))//支付时间
                        .setText(R.id.tv_pay_type, getString(R.string.buy_member_pay_type, payTypeStr))//支付类型
                        .setText(R.id.tv_order_num, getString(R.string.buy_member_order, TextUtils.isEmpty(entry.trade_no) ? "--" : entry.trade_no));
                ImageView iv_order_status = (ImageView) holder.getView(R.id.iv_order_status);
                // Status -1 shows the fail icon and 2 the success icon, and both pass true for the
                // copy view. Any other status hides the icon and passes false.
                switch (status) {
                    case -1:
                    {
                        iv_order_status.setVisibility(View.VISIBLE);
                        holder.z(R.id.tv_copy, true);
                        iv_order_status.setImageResource(R.drawable.ic_order_fail);
                        break;
                    }
                    case 2:
                    {
                        iv_order_status.setVisibility(View.VISIBLE);
                        holder.z(R.id.tv_copy, true);
                        iv_order_status.setImageResource(R.drawable.ic_order_succed);
                        break;
                    }
                    default:
                        holder.z(R.id.tv_copy, false);
                        iv_order_status.setVisibility(View.GONE);
                        break;
                }
            }
        };
        adapter.bindToRecyclerView(getRecyclerView());
        // Child clicks are checked against the bounds of entries, and a click on tv_copy copies
        // that record's trade number. Any in-range position returns true; an out-of-range one
        // returns false.
        adapter.U((adapter1, view, position) -> {
            if (position >= 0 && position < entries.size()) {//列表单击事件
                switch (view.getId()) {
                    case R.id.tv_copy:
                        StringHelper.copyToClipboard(getContext(), entries.get(position).trade_no);
                        showShortToast(R.string.my_copy_success);
                        break;
                }
                return true;
            }
            return false;
        });
        return adapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        //初始化控件
        contactButton = (TextView) findViewById(R.id.tv_right);
        findViewById(R.id.tv_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right: {
                LogHelper.print("----------联系我们-----------");
                showContactDialog();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // recorderType is read before super.onCreate. An intent without PARAM gives 0, which
        // selects the general record layout.
        recorderType = getIntent().getIntExtra("PARAM", 0);
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.buy_member_tran_record);
        getRefreshLayout().setLoadMoreEnabled(true);
        getRefreshLayout().setRefreshEnabled(true);
        contactButton.setText(R.string.my_contact_us);
        // First load for the current user: type 1 with an empty cursor.
        mAction.requestMemberRecords(getApp().getCurrentUser().getUserId(), 1, "");
        // Currency codes are loaded after the first request is sent, so any rows bound before this
        // finishes show raw codes.
        loadCurrencyCodes();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Load-more sends type 3 with the last shown record's id as the cursor.
        mAction.requestMemberRecords(getApp().getCurrentUser().getUserId(), 3, getPageCursor(3));//表示上拉加载
    }


    /**
     * 列表显示刷新
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // Refresh sends type 2 with an empty cursor. A non-empty result replaces the list.
        mAction.requestMemberRecords(getApp().getCurrentUser().getUserId(), 2, "");//表示下拉刷新
    }
}
