/*
 * Shows a device's temperature history in a refreshable list with a per-row alarm icon, and starts
 * remote measurements. On create it loads the temperature format and the first local page.
 * Load-more reads older local rows using the last row's c_time; pull-to-refresh asks the server
 * using the first row's c_time. showMeasureList merges results into entries, the adapter's data:
 * server rows go to the top, local rows to the bottom. waitingRemote is set when an order is sent
 * and cleared, re-enabling the button, when rows arrive or the action reports the measurement
 * finished.
 */
package com.lanlerio.aqsh.temp.tempMeasure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Router(value = {"tempMeasure"})
public class TemperatureMeasureActivity extends BaseRefreshActivity<TempMeasureAction> implements View.OnClickListener, TempMeasureView {

    private TextView remoteMeasureButton;
    // Kept in a field so addFooter can attach the footer after creation.
    private BaseQuickAdapter<TempEntry, BaseViewHolder> adapter2;

    private View noDataView;
    private ImageView noDataImage;
    private TextView noDataText;

    // 0 shows Celsius and 1 Fahrenheit; set by loadTempFormat's callback and by the settings
    // screen result.
    private int tempFormat;
    // True from sending a remote order until rows arrive or onRemoteMeasureFinished runs; it
    // guards re-enabling the button and cancelling the poll timer.
    private boolean waitingRemote;

    private final int REQUEST_CODE_SETTING = 100;
    // A reading exactly equal to 0 or 1 is shown as the low or high exception text instead of a
    // number.
    private final double LOW_TEMP_EXCEPTION_VALUE = 0;
    private final double HIGH_TEMP_EXCEPTION_VALUE = 1;
    private final double NORMAL_MIN_TEMP = 36;
    // The cast holds 37.29999923706055, the float nearest 37.3, widened to double.
    private final double NORMAL_MAX_TEMP = (float) 37.3;

    private boolean footerAdded = false;
    // Newest rows first: remote results are prepended and local pages appended; onAlarmClick
    // indexes this list by adapter position.
    private List<TempEntry> entries = new ArrayList<>();

    @Override
    public RecyclerView.Adapter createAdapter() {
        (adapter2 = new BaseQuickAdapter<TempEntry, BaseViewHolder>(R.layout.recycler_item_temp_measure, entries) {
            @Override
            protected void m(BaseViewHolder holder, TempEntry entry) {
                int icon, name;
                // Type 0 uses the stirn icon and label; every other type uses the hands ones.
                if (entry.type == 0) {
                    icon = R.drawable.temp_measure_icon_stirn_temp;
                    name = R.string.temp_new_stirn;
                } else {
                    icon = R.drawable.temp_measure_icon_hands_temp;
                    name = R.string.temp_new_hands;
                }

                // bt is text; text that is not a number makes Double.valueOf throw
                // NumberFormatException.
                double tempValue = Double.valueOf(entry.bt);

                // The alarm shows for any reading outside 36 to NORMAL_MAX_TEMP, which includes
                // the 0 and 1 exception markers. For example, 35.8 and 38.0 alarm and 36.8 does
                // not.
                boolean needAlarm = tempValue > NORMAL_MAX_TEMP || tempValue < NORMAL_MIN_TEMP;

                //时间
                String dateStr = "";
                // A row without c_time shows an empty time; otherwise the text is parsed, shifted
                // by the time-zone offset and shown as MM-dd HH:mm.
                if (!TextUtils.isEmpty(entry.c_time)) {
                    Date date = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", entry.c_time);
                    date = DateUtils2.addTimeZoneOffset(date);
                    dateStr = DateUtils2.formatDateWithContextSafe("MM-dd HH:mm", date, AQSHApplication.getInstance());
                }

                holder.c(R.id.act_temp_item_iv_alarm)
                        .q(R.id.act_temp_item_iv_type, icon)
                        .w(R.id.act_temp_item_tv_name, name)
                        .z(R.id.act_temp_item_iv_alarm, needAlarm)
                        .x(R.id.act_temp_item_tv_time, dateStr);

                TextView tempTextView = (TextView) holder.j(R.id.act_temp_item_tv_temp);
                showTempValue(tempValue, tempTextView);
            }
        }).U((adapter, view, position) -> onAlarmClick(adapter, view, position));

        return adapter2;
    }

    // Returns true only for taps on the alarm icon; the range check keeps entries.get from seeing
    // a position outside the list.
    private boolean onAlarmClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.act_temp_item_iv_alarm) {
            //报警按钮点击
            if (position >= 0 && position < entries.size()) {
                TempEntry tempEntry = entries.get(position);
                showTempException(Double.valueOf(tempEntry.bt));
            }
            return true;
        }
        return false;
    }

    private void showTempValue(double value, TextView textView) {
        // The 0 and 1 markers must be tested before the below-36 branch, since both are below 36
        // and would otherwise print as low numbers.
        if (value == LOW_TEMP_EXCEPTION_VALUE) {
            textView.setText(R.string.temp_new_low_temp_exception);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_228, getTheme()));
        } else if (value == HIGH_TEMP_EXCEPTION_VALUE) {
            textView.setText(R.string.temp_new_high_temp_exception);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red_ff4, getTheme()));
        } else if (value < NORMAL_MIN_TEMP) {
            showTempText(value, textView);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_228, getTheme()));
        } else if (value > NORMAL_MAX_TEMP) {
            showTempText(value, textView);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red_ff4, getTheme()));
        } else {
            showTempText(value, textView);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textBlack, getTheme()));
        }
    }

    private void showTempText(double value, TextView textView) {
        // Fahrenheit is value * 1.8 + 32 with one decimal, so 36.5 becomes 97.7. Celsius prints
        // the double as String.valueOf gives it, for example 36.5.
        if (tempFormat == 1) {
            //转换为华氏度
            double fahValue = value * 1.8 + 32;
            String text = getString(R.string.temp_new_temp_result_f, String.format(Locale.getDefault(), "%.1f", fahValue));
            textView.setText(text);
        } else {
            textView.setText(getString(R.string.temp_new_temp_result, String.valueOf(value)));
        }
    }

    // The last row is the oldest loaded, so its c_time is where the next local page starts. An
    // empty list gives "", which loadTempMeasures treats as now.
    private String getLastEntryTime() {
        if (!entries.isEmpty()) {
            return entries.get(entries.size() - 1).c_time;
        }
        return "";
    }

    // The first row is the newest. An empty list gives null, which fetchTempRecords sends as an
    // empty c_time.
    private String getFirstEntryTime() {
        if (!entries.isEmpty()) {
            return entries.get(0).c_time;
        }
        return null;
    }

    @Override
    public TempMeasureAction getAction() {
        return new TempMeasureActionImpl(this);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.temp_new_measure_title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        remoteMeasureButton = findViewById(R.id.act_temp_remote_measure);
        ImageView rightView = findViewById(R.id.title_right_iv);
        this.noDataView = findViewById(R.id.act_temp_include_no_data);
        this.noDataImage = findViewById(R.id.iv_no_data);
        this.noDataText = findViewById(R.id.tv_tip);

        remoteMeasureButton.setOnClickListener(this);
        rightView.setImageResource(R.drawable.temp_measure_icon_setting);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data updates the format; a missing extra keeps the current format.
        if (resultCode == RESULT_OK && data != null) {
            //设置温度格式页面返回，刷新温度格式
            switch (requestCode) {
                case REQUEST_CODE_SETTING:
                    this.tempFormat = data.getIntExtra("param", tempFormat);
                    performAction();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_temp_remote_measure:
                //远程测温
                remoteMeasureButton.setEnabled(false);
                // The button stays disabled until onRemoteMeasureFinished runs or showMeasureList
                // receives rows; the newest row's time is taken before the order is sent.
                mAction.sendRemoteMeasureOrder(getFirstEntryTime());
                waitingRemote = true;
                break;

            case R.id.title_right_iv:
                //设置
                openForResult(AppUriBuilder.create()
                        .setPath("tempSetting")
                        .addParam("param", tempFormat)
                        .build(), REQUEST_CODE_SETTING);
                break;

            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_temp_temperature_measure;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRefreshLayout().setLoadMoreEnabled(true);
        getRefreshLayout().setRefreshEnabled(true);
        mAction.loadTempFormat();
        // true with an empty time prunes old local records, reads from the current time, and then
        // fetches from the server.
        mAction.loadTempMeasures(true, "");
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Load-more reads only the local store, continuing from the oldest row shown.
        mAction.loadTempMeasures(false, getLastEntryTime());
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Refresh asks only the server, passing the newest row's c_time.
        mAction.fetchTempRecords(getFirstEntryTime());
    }

    @Override
    public void onRemoteMeasureFinished() {
        // Acts only while an order is pending, so later calls leave the button alone.
        if (waitingRemote) {
            waitingRemote = false;
            remoteMeasureButton.setEnabled(true);
        }
    }

    @Override
    protected void onNotEmpty() {
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void onEmpty() {
        noDataView.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.temp_new_now_no_data);
        noDataText.getPaint().setFakeBoldText(true);
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        noDataImage.setImageResource(R.drawable.use_length_ic_no_data);
    }

    @Override
    public void setTempFormat(int format) {
        this.tempFormat = format;
        performAction();
    }

    @Override
    public void showMeasureList(List<TempEntry> temperatureEntries, boolean isRemote) {

        if (temperatureEntries != null && !temperatureEntries.isEmpty()) {
            // Server rows are newer, so they go to the top; local pages are older and go to the
            // bottom.
            if (isRemote) {
                entries.addAll(0, temperatureEntries);
            } else {
                entries.addAll(temperatureEntries);
            }

            // Any non-empty result, local or remote, ends a pending remote measurement and stops
            // polling.
            if (waitingRemote) {
                waitingRemote = false;
                remoteMeasureButton.setEnabled(true);
                mAction.cancelMeasureTimer();
            }
        }

        // A local page of fewer than 30 rows, or none, marks the end of local history, and the
        // footer is added if the list has rows. For example, a 12-row page adds it and a 30-row
        // page does not.
        if (!isRemote && (temperatureEntries == null || temperatureEntries.size() < 30) && !entries.isEmpty()) {
            addFooter();
        }

        performAction();
    }

    private void addFooter() {
        // footerAdded keeps the footer from being added more than once.
        if (!footerAdded) {
            footerAdded = true;
            View footerView = View.inflate(getContext(), R.layout.alternate_temp_measure_item_footer, null);
            adapter2.h(footerView);
        } else {
            LogHelper.debug("Halvard 底部布局已添加");
        }
    }

    private void showTempException(double value) {
        //需要显示的弹窗内容
        String content = "";

        // Follows the same branch order as showTempValue; a reading in the normal range leaves
        // content empty and falls through to the unknow toast.
        if (value == LOW_TEMP_EXCEPTION_VALUE) {
            //低温度异常
            content = getString(R.string.temp_new_temp_exception_low);
        } else if (value == HIGH_TEMP_EXCEPTION_VALUE) {
            //高温度异常
            content = getString(R.string.temp_new_temp_exception_high);
        } else if (value < NORMAL_MIN_TEMP) {
            //体温过低
            content = getString(R.string.temp_new_temp_exception_less_than);
        } else if (value > NORMAL_MAX_TEMP) {
            //体温过高
            content = getString(R.string.temp_new_temp_exception_more_than);
        }

        if (!TextUtils.isEmpty(content)) {
            SgAlertDialog.newInstance(content)
                    .setCancelVisible(false)
                    .setEnsureVisible(true)
                    .setEnsureTextColor(R.color.themeTextColor2)
                    .setEnsureText(R.string.i_know)
                    .show(getSupportFragmentManager(), "");
        } else {
            showShortToast(R.string.unknow);
        }
    }
}
