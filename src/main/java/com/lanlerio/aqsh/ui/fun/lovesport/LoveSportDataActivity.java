/*
 * Lists recorded love-sport sessions for one sport type, with refresh and load-more forwarded to
 * LoveSportDataPresenter. The type comes from the "param" intent extra and defaults to 2.
 * getTitleString returns the type's name and also sets the icon that adapter rows use. The view
 * interface offers getSportType and getLastId, and pages come back through showData. showData adds
 * them to dataList, the same list the adapter was built on, and then calls performAction.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.LoveSportDataResponse;

import java.util.ArrayList;
import java.util.List;

@Router(value = "love_sport_record", intParams = "param")
public class LoveSportDataActivity extends BaseRefreshActivity<LoveSportDataPresenter> implements LoveSportDataView {

    /**
     * The adapter holds this exact list, so showData changes it in place and never replaces it.
     */
    List<LoveSportDataResponse.DataEntity> dataList = new ArrayList<>();
    /**
     * Overwritten in onCreate. sportIconRes starts at the free icon and changes only when
     * getTitleString runs.
     */
    int sportType = 2;
    int sportIconRes = R.drawable.ic_love_sport_free;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the requested type is in place for the whole base-class
        // setup.
        sportType = getIntent().getIntExtra("param", 2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public LoveSportDataPresenter getAction() {
        return new LoveSportDataPresenter(this);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        mAction.onLoadMore();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        mAction.onRefresh();
    }

    @Override
    public int getSportType() {
        return sportType;
    }

    @Override
    public void showData(List<LoveSportDataResponse.DataEntity> list, boolean refresh) {
        // A refresh empties the list first and turns on load-more only if the first page has
        // items. An empty load-more page shows a no-data toast.
        if (refresh) {
            dataList.clear();
            if (list != null && list.size() > 0) {
                getRefreshLayout().setLoadMoreEnabled(true);
            }
        } else {
            if (list == null || list.size() == 0) {
                showShortToast(R.string.no_data);
            }
        }

        // A null page adds nothing, but performAction still runs.
        if (list != null)
            dataList.addAll(list);

        performAction();
    }

    @Override
    public int getLastId() {
        // The id of the last loaded entry serves as the paging cursor. It is 0 when the list is
        // empty.
        if (dataList.size() > 0) {
            return dataList.get(dataList.size() - 1).id;
        }
        return 0;
    }

    @Override
    public String getTitleString() {
        // Has a side effect: it sets sportIconRes for the adapter rows. Types outside 1..4 get an
        // empty title and keep the previous icon.
        switch (sportType) {
            case 1:
                sportIconRes = R.drawable.ic_love_sport_free;
                return getString(R.string.love_sport_type_free);
            case 2:
                sportIconRes = R.drawable.ic_love_sport_run;
                return getString(R.string.love_sport_type_run);
            case 3:
                sportIconRes = R.drawable.ic_love_sport_skip;
                return getString(R.string.love_sport_type_skip);
            case 4:
                sportIconRes = R.drawable.ic_love_sport_situp;
                return getString(R.string.love_sport_type_situp);
        }
        return "";
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.new_sport_no_data);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new BaseQuickAdapter<LoveSportDataResponse.DataEntity, BaseViewHolder>(R.layout.item_love_sport_data, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, LoveSportDataResponse.DataEntity item) {
                // Every row shows the screen's sport name and icon rather than values from its
                // entry. Both tv_steps_data and tv_number_data are filled from item.number.
                helper.q(R.id.iv_type, sportIconRes)
                        .x(R.id.tv_name, getTitleString())
                        .x(R.id.tv_time, item.duration)
                        .x(R.id.tv_heartrate_data, item.heart_rate + getString(R.string.love_sport_heartrate_unit))
                        .x(R.id.tv_calory_data, item.calory + getString(R.string.love_sport_calory_unit))
                        .x(R.id.tv_distance_data, item.run_distance + getString(R.string.love_sport_distance_unit))
                        .x(R.id.tv_pace_data, item.run_pace + getString(R.string.love_sport_pace_unit))
                        .x(R.id.tv_step_data, item.run_range + getString(R.string.love_sport_step_unit))
                        .x(R.id.tv_date, item.date)
                        .x(R.id.tv_steps_data, item.number + getString(R.string.love_sport_steps_unit))
                        .x(R.id.tv_number_data, item.number + getString(R.string.love_sport_number_unit))
                        .x(R.id.tv_speed_data, item.speed + getString(R.string.love_sport_speed_unit))
                        .x(R.id.tv_range_data, item.run_step + getString(R.string.love_sport_range_unit));

                // Each type passes false for the label and value ids of a different set of fields.
                // Free lists distance, pace, step, steps, number, speed and range. Run lists
                // number and speed. Skip lists distance, pace, step, steps and range. Sit-up lists
                // all of these except number. Any other type makes no such call.
                switch (sportType) {
                    case 1:
                        // 自由运动
                        helper.z(R.id.tv_distance, false)
                                .z(R.id.tv_distance_data, false)
                                .z(R.id.tv_pace, false)
                                .z(R.id.tv_pace_data, false)
                                .z(R.id.tv_step, false)
                                .z(R.id.tv_step_data, false)
                                .z(R.id.tv_steps, false)
                                .z(R.id.tv_steps_data, false)
                                .z(R.id.tv_number, false)
                                .z(R.id.tv_number_data, false)
                                .z(R.id.tv_speed, false)
                                .z(R.id.tv_speed_data, false)
                                .z(R.id.tv_range, false)
                                .z(R.id.tv_range_data, false);
                        break;
                    case 2:
                        // 跑步
                        helper.z(R.id.tv_number, false)
                                .z(R.id.tv_number_data, false)
                                .z(R.id.tv_speed, false)
                                .z(R.id.tv_speed_data, false);
                        break;
                    case 3:
                        // 跳绳
                        helper.z(R.id.tv_distance, false)
                                .z(R.id.tv_distance_data, false)
                                .z(R.id.tv_pace, false)
                                .z(R.id.tv_pace_data, false)
                                .z(R.id.tv_step, false)
                                .z(R.id.tv_step_data, false)
                                .z(R.id.tv_steps, false)
                                .z(R.id.tv_steps_data, false)
                                .z(R.id.tv_range, false)
                                .z(R.id.tv_range_data, false);
                        break;
                    case 4:
                        // 仰卧起坐
                        helper.z(R.id.tv_distance, false)
                                .z(R.id.tv_distance_data, false)
                                .z(R.id.tv_pace, false)
                                .z(R.id.tv_pace_data, false)
                                .z(R.id.tv_step, false)
                                .z(R.id.tv_step_data, false)
                                .z(R.id.tv_steps, false)
                                .z(R.id.tv_steps_data, false)
                                .z(R.id.tv_speed, false)
                                .z(R.id.tv_speed_data, false)
                                .z(R.id.tv_range, false)
                                .z(R.id.tv_range_data, false);
                        break;
                }
            }
        };
    }
}
