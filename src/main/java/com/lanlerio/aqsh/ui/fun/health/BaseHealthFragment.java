/*
 * Shared base for the health tab fragments: a subclass sets rootView, then calls bindViews, which
 * looks up the common header, tip and target widgets by id and starts with the tip block shown
 * instead of the target block. The three HealthDataView2 callbacks are empty here, so a subclass
 * overrides only the data it displays. parseDate and formatDate both use the "yyyy-MM-dd HH:mm:ss"
 * pattern, so a string produced by formatDate can be read back by parseDate. stopRefreshing ends
 * both the pull-to-refresh and the load-more states of a SwipeToLoadLayout once a load finishes.
 */
package com.lanlerio.aqsh.ui.fun.health;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.data.entity.BpmBloodPressure;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;
import com.lanlerio.aqsh.ui.common.core.BaseStatusFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.MsgView;
import com.lanlerio.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 基础的健康fragment，用于handle公用数据和页面展示
 *
 */
public abstract class BaseHealthFragment<T extends PageLifecycle> extends
		BaseStatusFragment<T> implements ActivityOpener, View.OnClickListener,
        HealthDataView2 {

	/**
	 * Must be assigned before bindViews is called; while it is null, bindViews returns without
	 * looking up any widget.
	 */
	protected View rootView;

	/********
	 * 活动类header
	 ********/
    protected View healthBgView;
    protected TextView valueText;
    protected TextView unitText;
    protected View calLayout;
    protected TextView calValueText;
    protected TextView lastHealthTimeText;
    protected TextView lastTimeDescText;

    protected View settingButton;
    protected View sendButton;

    protected TextView tipValue1Text;
    protected TextView tipDesc1Text;
    protected TextView tipValue2Text;
    protected TextView tipDesc2Text;

    protected View health3Layout;
    protected TextView tipValue3Text;
    protected TextView tipDesc3Text;

    protected View healthTipLayout;

    protected View targetLayout;
	protected MsgView targetMsgView;
    protected ProgressBar progressBar;
    //设置目标按钮
    protected TextView setTargetText;

  /**
   * Created when the fragment is constructed, so it holds the current time until a subclass
   * changes it.
   */
  protected Calendar calendar = Calendar.getInstance();

    /**
     * Every lookup runs against rootView, so each id must exist in the subclass layout. The
     * trailing showTipLayout call dereferences targetLayout and healthTipLayout, so a layout
     * without those two ids fails here.
     */
    protected void bindViews() {
        if(rootView == null) {
            return ;
        }

        healthBgView = rootView.findViewById(R.id.root_health_bg);
        valueText = (TextView) rootView.findViewById(R.id.tv_vaule);
        unitText = (TextView) rootView.findViewById(R.id.tv_unit);
        calLayout = rootView.findViewById(R.id.ll_cal);
        calValueText = (TextView) rootView.findViewById(R.id.tv_cal_vaule);
        lastHealthTimeText = (TextView) rootView.findViewById(R.id.tv_last_health_time);
        lastTimeDescText = (TextView) rootView.findViewById(R.id.tv_last_time_desc);
        settingButton = rootView.findViewById(R.id.btn_setting);
        sendButton = rootView.findViewById(R.id.btn_send);

        healthTipLayout = rootView.findViewById(R.id.ll_health_tip);
        tipValue1Text = (TextView) rootView.findViewById(R.id.tv_health_tip_value1);
        tipDesc1Text = (TextView) rootView.findViewById(R.id.tv_health_tip_desc1);
        tipValue2Text = (TextView) rootView.findViewById(R.id.tv_health_tip_value2);
        tipDesc2Text = (TextView) rootView.findViewById(R.id.tv_health_tip_desc2);

        health3Layout = rootView.findViewById(R.id.ll_health_3);
        tipValue3Text = (TextView) rootView.findViewById(R.id.tv_health_tip_value3);
        tipDesc3Text = (TextView) rootView.findViewById(R.id.tv_health_tip_desc3);


        targetLayout = rootView.findViewById(R.id.ll_health_target);
        targetMsgView = (MsgView) rootView.findViewById(R.id.msg_target);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        setTargetText = (TextView) rootView.findViewById(R.id.tv_set_target);

        //默认显示个提示
        showTipLayout();
    }

    /**
     * Delegates to DateUtils2 with the same pattern formatDate writes, so the two methods are
     * inverses for strings in that format.
     */
    protected Date parseDate(String date) {
        return DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", date);
    }

    protected String formatDate(Date date) {
        return DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", date);
    }

  /**
   * Only one of the two blocks is visible at a time: the target block is GONE (it takes no space)
   * while the tip block is shown.
   */
  protected void showTipLayout() {
    targetLayout.setVisibility(View.GONE);
    healthTipLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Left empty so subclasses that don't show daily data can ignore this callback.
   */
  @Override
	public void showDayData(@Nullable HealthData healthDataDetail) {

	}

	@Override
	public void showWeeklyData(List<HealthData> list) {
	}

	@Override
	public void showBpData(List<BpmBloodPressure> list, boolean b) {

	}

	/**
	 * A null layout is ignored. Each flag is cleared only when it is set, so calling this after a
	 * load that started neither state changes nothing.
	 */
	public void stopRefreshing(SwipeToLoadLayout swipeToLoadLayout) {
		if (swipeToLoadLayout != null) {
			if (swipeToLoadLayout.isRefreshing()) {
				swipeToLoadLayout.setRefreshing(false);
			}
			if (swipeToLoadLayout.isLoadingMore()) {
        swipeToLoadLayout.setLoadingMore(false);
      }
		}

	}
}
