/*
 * Screen shown while the call whitelist is on: it shows either a count of intercepted calls with a
 * record list, or a protecting state with a no-data hint, and it lets the user turn the whitelist
 * off. It acts as the view for its presenter, which is created in getAction. The presenter fetches
 * records into the RecyclerView this screen hands over through getRecordList, then calls back
 * showInterceptCount or showProtecting. Pull-to-refresh and the disable button forward to the
 * presenter's refresh and disableWhitelist. The device id comes from the launching intent, falling
 * back to the app's current device.
 */
package com.lanlerio.whitelist.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.VerticalItemDecoration;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.whitelist.contract.WhitelistActiveAction;
import com.lanlerio.whitelist.contract.WhitelistActiveView;
import com.lanlerio.whitelist.presenter.WhitelistActivePresenter;

@Router("device_whitelist_active")
public class WhitelistActiveActivity extends BaseActivity<WhitelistActiveAction> implements WhitelistActiveView {
    private TextView countView;
    private TextView countUnitView;
    private ImageView countBgView;
    private ImageView noDataIcon;
    private TextView recordTipsView;
    private TextView noDataTips;
    private RecyclerView recordList;
    private SwipeRefreshLayout refreshLayout;
    private TextView stateTipView;
    private CardView recordCard;
    private Button unableButton;
    /**
     * Id of the device whose records are shown; it is set in initViews and read by the presenter
     * through getDeviceDid.
     */
    private String deviceId;
    /**
     * Main-thread handler created in onCreate and cleared in onDestroy; setButtonEnabled posts
     * through it, so button changes run on the UI thread and calls after destroy are ignored.
     */
    private Handler handler;


    @Override
    public WhitelistActiveAction getAction() {
        return new WhitelistActivePresenter(this);
    }

    @Override
    public void setButtonEnabled(final boolean enabled) {
        // A null handler means the screen has not been created yet or is already destroyed, and
        // the change is dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (unableButton != null) {
                        unableButton.setEnabled(enabled);
                    }
                }
            });
        }
    }

    /**
     * Shown when a load returns no records: it ends the refresh spinner, swaps the background
     * image and state text, hides the count and the record card, and shows the no-data icon and
     * hint.
     */
    @Override
    public void showProtecting() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (countBgView != null) {
            countBgView.setImageResource(R.drawable.act_whitelist_active_ic_protecting);
        }
        if (stateTipView != null) {
            stateTipView.setText(R.string.act_whitelist_active_txt_protecting);
        }
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
        if (countUnitView != null) {
            countUnitView.setVisibility(View.GONE);
        }
        if (recordCard != null) {
            recordCard.setVisibility(View.GONE);
        }
        if (noDataIcon != null) {
            noDataIcon.setVisibility(View.VISIBLE);
        }
        if (noDataTips != null) {
            noDataTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showProtecting for a non-empty load; the number is the count of records loaded, so
     * a response with 3 records shows "3".
     */
    @Override
    public void showInterceptCount(int number) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (countBgView != null) {
            countBgView.setImageResource(R.drawable.act_whitelist_active_ic_count_bg);
        }
        if (stateTipView != null) {
            stateTipView.setText(R.string.act_whitelist_active_txt_intercept);
        }
        if (countView != null) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(number));
        }
        if (recordCard != null) {
            recordCard.setVisibility(View.VISIBLE);
        }
        if (noDataIcon != null) {
            noDataIcon.setVisibility(View.GONE);
        }
        if (noDataTips != null) {
            noDataTips.setVisibility(View.GONE);
        }
    }

    @Override
    public String getDeviceDid() {
        return deviceId;
    }

    @Override
    protected void initViews() {
        super.initViews();
        countView = (TextView) findViewById(R.id.act_whitelist_active_tv_count);
        countUnitView = (TextView) findViewById(R.id.act_whitelist_active_tv_count_unit);
        countBgView = (ImageView) findViewById(R.id.act_whitelist_active_iv_count_bg);
        recordTipsView = (TextView) findViewById(R.id.act_whitelist_active_tv_record_list_tips);
        recordList = (RecyclerView) findViewById(R.id.act_whitelist_active_rv_record_list);
        noDataTips = (TextView) findViewById(R.id.act_whitelist_active_tv_no_data_tips);
        noDataIcon = (ImageView) findViewById(R.id.act_whitelist_active_iv_no_data);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_whitelist_active_srl_refresh);
        stateTipView = (TextView) findViewById(R.id.act_whitelist_active_tv_state_tips);
        recordCard = (CardView) findViewById(R.id.act_whitelist_active_cv_record);
        unableButton = (Button) findViewById(R.id.act_whitelist_active_btn_unable);
        // The router passes the device id as the "param" extra; when that extra is absent or
        // empty, the app's current device is used.
        deviceId = getIntent().getStringExtra("param");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getApp().getCurrentDevice().did;
        }
        if (recordList != null) {
            recordList.setLayoutManager(new LinearLayoutManager(this));
            recordList.addItemDecoration(new VerticalItemDecoration(getContext()));
        }
        // Swipe-to-refresh reloads records through the presenter; the spinner stops in
        // showProtecting or showInterceptCount when data arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAction.refresh();
            }
        });
        // The click only starts the request; the presenter disables the button while the request
        // runs and re-enables it through setButtonEnabled.
        unableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.disableWhitelist();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.home_device_whitelist_name);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all pending posts before nulling the handler keeps queued button updates
            // from touching the views of a destroyed screen.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_whitelist_active;
    }

    @Override
    public RecyclerView getRecordList() {
        return recordList;
    }

    @Override
    public void openNotActivePage() {
        // Switches to the inactive screen by route and closes this one, so the two states do not
        // stack on the back stack.
        open("SecurityGuard://device_whitelist_not_active");
        finish();
    }
}
