/*
 * Shows one device's body temperature readings as a paged list. Each row has a reformatted
 * timestamp and a reading that is shown as received or converted to Fahrenheit, coloured red from
 * 37.3 upwards. On creation it asks the presenter for the saved unit, shows cached readings, then
 * fetches from the server; pull-to-refresh and load-more request pages relative to the first or
 * last entry's create_time. Results come back through showTemps, whose type decides whether
 * tempEntries is replaced, appended to or prepended to, and that list is what the adapter renders.
 * A unit from the presenter or from the tempFormat screen is stored in tempFormat and triggers a
 * redraw.
 */
package com.lanlerio.aqsh.temp.tempOriginal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Router("temp")
public class TemperatureActivity extends BaseRefreshActivity<TemperatureAction> implements TemperatureView, View.OnClickListener {

    /**
     * Cached on first use by getDeviceDid, so a later change of the app's current device is not
     * picked up by this screen.
     */
    private String deviceId;

    /**
     * 1 converts readings to Fahrenheit and any other value shows them as received; it stays 0
     * until the presenter or the unit screen supplies a value.
     */
    private int tempFormat;

    /**
     * Matched in onActivityResult to accept the unit chosen on the tempFormat screen.
     */
    private final int REQUEST_TEMP_FORMAT = 101;

    /**
     * Passed to the adapter as its data and mutated in place by showTemps; onRefresh and
     * onLoadMore read its first and last create_time as paging cursors.
     */
    private List<TempEntry> tempEntries = new ArrayList<>();

    private String getDeviceDid() {
        if (deviceId == null) {
            deviceId = getApp().getCurrentDevice().did;
        }

        return deviceId;
    }

    /**
     * Compares the raw reading against 37.3, so "37.3" gives true and "37.2" gives false; null,
     * empty or unparsable text gives false and is only logged.
     */
    private boolean isFever(String bt) {
        boolean isFever = false;
        try {
            if (!TextUtils.isEmpty(bt)) {
                Double temp = Double.valueOf(bt);
                if (temp >= 37.3) {
                    isFever = true;
                }
            } else {
                LogHelper.debug("JaneRoe Temperature温度为空字符串");
            }
        } catch (Exception e) {
            LogHelper.debug("JaneRoe Temperature温度解析异常 temp = " + bt);
        }
        return isFever;
    }

    /**
     * Returns "" if bt does not parse, even when no conversion is wanted, because parsing happens
     * first. With tempFormat 1, "36.5" becomes 36.5 * 1.8 + 32 = 97.7, formatted to one decimal in
     * the default locale; any other tempFormat passes bt through unchanged.
     */
    private String formatTemp(String bt) {
        String result = "";
        try {
            Double temp = Double.valueOf(bt);
            if (tempFormat == 1) {
                temp = temp * 1.8 + 32;
                result = getString(R.string.temp_temp_f, String.format(Locale.getDefault(), "%.1f", temp));
            } else {
                result = getString(R.string.temp_temp, bt);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Type 1 replaces the whole list, 2 appends the page at the end for load-more, and 3 inserts
     * it at the top for refresh; other values change nothing but still redraw. An empty type 1
     * result therefore clears the screen.
     */
    @Override
    public void showTemps(List<TempEntry> temps, int type) {
        if (type == 1) {
            tempEntries.clear();
            tempEntries.addAll(temps);
        } else if (type == 2) {
            tempEntries.addAll(temps);
        } else if (type == 3) {
            tempEntries.addAll(0, temps);
        }
        performAction();
    }

    @Override
    public String getTitleString() {
        return getString(R.string.temp_title);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        BaseQuickAdapter<TempEntry, BaseViewHolder> adapter = new BaseQuickAdapter<TempEntry, BaseViewHolder>(
                R.layout.item_temp, tempEntries
        ) {

            // create_time is parsed with a seconds pattern, shifted by the time zone offset and
            // reformatted to minutes for tv_temp, while the reading goes to tv_time in red when
            // isFever holds. Even adapter positions pick color_background and odd ones white,
            // which gives alternating row shades.
            @Override
            protected void m(BaseViewHolder vh, TempEntry entry) {
                vh.x(R.id.tv_temp, DateUtils2.formatDatePatternWithContext("yyyy-MM-dd HH:mm",
                        DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", entry.create_time)), AQSHApplication.getInstance()));
                vh.x(R.id.tv_time, formatTemp(entry.bt));

                if (isFever(entry.bt)) {
                    vh.y(R.id.tv_time, ResourcesCompat.getColor(getResources(), R.color.red, getTheme()));
                } else {
                    vh.y(R.id.tv_time, ResourcesCompat.getColor(getResources(), R.color.textBlack, getTheme()));
                }

                vh.l(R.id.rl_root,
                        vh.getAdapterPosition() % 2 == 0 ?
                                ResourcesCompat.getColor(getResources(), R.color.color_background, getTheme()) :
                                ResourcesCompat.getColor(getResources(), R.color.white, getTheme()));
            }
        };
        adapter.k(getRecyclerView());//绑定数据

        return adapter;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The title bar's right icon is reused as the button that opens the unit screen.
        ImageView iv = findViewById(R.id.title_right_iv);
        iv.setImageResource(R.drawable.temp_measure_icon_format_change);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);
    }

    @Override
    public TemperatureAction getAction() {
        return new TemperaturePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_temperature;
    }

    /**
     * Only a successful result with data for REQUEST_TEMP_FORMAT changes the unit; a missing
     * "param" keeps the current one, and performAction redraws the rows with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_TEMP_FORMAT) {
                tempFormat = data.getIntExtra("param", tempFormat);
                performAction();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_iv:
                // The current unit is passed as "param" to the tempFormat screen.
                openForResult(AppUriBuilder.create().setPath("tempFormat").addParam("param", tempFormat).build(), REQUEST_TEMP_FORMAT);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRefreshLayout().setLoadMoreEnabled(true);
        getRefreshLayout().setRefreshEnabled(true);

        // The unit request goes out first; until it answers, rows render with tempFormat 0.
        mAction.loadTempFormat();

        // Cached readings are shown synchronously, then the type 1 network result replaces them
        // entirely, so the cache only covers the wait.
        mAction.loadLocalTemps(getDeviceDid(), 1);
        mAction.fetchTemps(getDeviceDid(), 1, null);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // With nothing shown there is no create_time to page from, so a full type 1 load is
        // requested instead.
        if (tempEntries.isEmpty()) {
            mAction.fetchTemps(getDeviceDid(), 1, null);
        } else {
            // The last entry's create_time is the cursor, and the type 2 result is appended after
            // it.
            int pos = tempEntries.size() - 1;
            String createTime = tempEntries.get(pos).create_time;
            mAction.fetchTemps(getDeviceDid(), 2, createTime);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (tempEntries.isEmpty()) {
            mAction.fetchTemps(getDeviceDid(), 1, null);
        } else {
            // The first entry's create_time is the cursor, and the type 3 result is prepended.
            String createTime = tempEntries.get(0).create_time;
            mAction.fetchTemps(getDeviceDid(), 3, createTime);
        }
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.temp_no_data);
    }

    @Override
    public void showTempFormat(int format) {
        // Receives the stored unit from the presenter, or 0 when that lookup failed.
        this.tempFormat = format;
        performAction();
    }
}
