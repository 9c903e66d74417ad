/*
 * Fills one record row from a NewSportDataResponse list entry. It always sets the date first, then
 * chooses the drawable, string resources, colour and value text according to item.type. Types 2, 4
 * and 5 refine the label by child_type. A type outside 1 to 5 gets only the date.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.NewSportDataResponse;

import java.util.List;

public class NewSportRecordAdapter extends BaseQuickAdapter<NewSportDataResponse.DataEntity.ListEntity, BaseViewHolder> {
    public NewSportRecordAdapter(int layoutResId, List<NewSportDataResponse.DataEntity.ListEntity> data) {
        super(R.layout.item_new_sport_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewSportDataResponse.DataEntity.ListEntity item) {
        // Because the date is applied before the type branch, it is set even for unknown types.
        helper.x(R.id.tv_time, item.date);

        // Types 1, 2 and 3 share the mile unit and show milesortimes unchanged, decimals included.
        if (item.type == 1) {//走路
            helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_walk2);
            helper.w(R.id.tv_type, R.string.new_sport_type_walk);
            helper.w(R.id.tv_data_unit, R.string.new_sport_mile_unit);
            // Color.parseColor turns the hex literal into an int colour for the value text. Each
            // type has its own literal.
            helper.y(R.id.tv_data, Color.parseColor("#4949EB"));
            helper.x(R.id.tv_data, item.milesortimes);

        } else if (item.type == 2) {//跑步
            helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_run2);
            // Only child_type 1 or 2 picks a specific label; any other value, including 0, falls
            // back to the generic run label.
            if (item.child_type == 1) {
                helper.w(R.id.tv_type, R.string.new_sport_type_run1);
            } else if (item.child_type == 2) {
                helper.w(R.id.tv_type, R.string.new_sport_type_run2);
            } else {
                helper.w(R.id.tv_type, R.string.new_sport_type_run);
            }
            helper.w(R.id.tv_data_unit, R.string.new_sport_mile_unit);
            helper.y(R.id.tv_data, Color.parseColor("#F36F4A"));
            helper.x(R.id.tv_data, item.milesortimes);

        } else if (item.type == 3) {//骑车
            helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_bike2);
            helper.w(R.id.tv_type, R.string.new_sport_type_bike);
            helper.w(R.id.tv_data_unit, R.string.new_sport_mile_unit);
            helper.y(R.id.tv_data, Color.parseColor("#4092FB"));
            helper.x(R.id.tv_data, item.milesortimes);

        } else if (item.type == 4) {//跳绳
            helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_skip2);
            if (item.child_type == 1) {
                helper.w(R.id.tv_type, R.string.new_sport_type_skip1);
            } else if (item.child_type == 2) {
                helper.w(R.id.tv_type, R.string.new_sport_type_skip2);
            } else {
                helper.w(R.id.tv_type, R.string.new_sport_type_skip);
            }
            helper.w(R.id.tv_data_unit, R.string.new_sport_count);
            helper.y(R.id.tv_data, Color.parseColor("#FF9A46"));
            // The regex removes the first dot and everything after it, so "35.0" becomes "35",
            // "19.9" becomes "19" with no rounding, and "120" is left unchanged.
            helper.x(R.id.tv_data, item.milesortimes.replaceAll("[.](.*)", ""));

        } else if (item.type == 5) {//起坐
            helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_situp2);
            if (item.child_type == 1) {
                helper.w(R.id.tv_type, R.string.new_sport_type_situp1);
            } else if (item.child_type == 2) {
                helper.w(R.id.tv_type, R.string.new_sport_type_situp2);
            } else {
                helper.w(R.id.tv_type, R.string.new_sport_type_situp);
            }
            helper.w(R.id.tv_data_unit, R.string.new_sport_count);
            helper.y(R.id.tv_data, Color.parseColor("#55B64E"));
            // Applies the same truncation as type 4, so counts for type 5 also show as whole
            // numbers.
            helper.x(R.id.tv_data, item.milesortimes.replaceAll("[.](.*)", ""));

        }
    }
}
