/*
 * Binds each recommended app row: its name, its icon, an action button whose look and text follow
 * the app's payment and install state, and an optional activity badge. convert wires the button
 * and row clicks to the OnAppClickListener. It then calls bindButton, which picks
 * applyPurchaseState or applyStatus, and bindActivityLabel, which looks the app up in the list
 * given to setActivityEntries. The apply* helpers read colors and drawables through getResources
 * and do nothing when the context or the target view is null.
 */
package com.lanlerio.aqsh.appstore.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.AppActInfoEntry;
import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.MsgView;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class AppStoreRecommendAdapter extends BaseHKAdapter<AppInfoModel> {


    /**
     * Activity entries searched by findActivityEntry. The list starts empty, so rows show no badge
     * until setActivityEntries assigns the caller's list.
     */
    private List<AppActInfoEntry> entries = new ArrayList<>();
    /**
     * Receives button and row clicks from convert; when it is null, clicks are only logged.
     */
    private AppListAdapter.OnAppClickListener listener;

    public AppStoreRecommendAdapter(Context mContext,  List<AppInfoModel> mDatas, AppListAdapter.OnAppClickListener listener) {
        super(mContext, mDatas);
        this.layoutId = R.layout.item_appstore_recommend;
        this.listener = listener;
    }

    /**
     * Returns null without a context; every apply* helper checks this first and leaves the view
     * untouched in that case.
     */
    private Resources getResources(){
        if (null != context){
            return context.getResources();
        }
        return null;
    }

    /**
     * 已安装，已更新状态
     */
    private void applyInstalledState(String status, TextView texttxtView){
        // status here receives the app's flag string: "2" shows the updated text and any other
        // value the installed text. The button loses its background and is disabled, and a
        // disabled view does not deliver its click to onInstallClicked.
        if ((texttxtView != null) && (getResources() != null)){
            texttxtView.setBackground(null);
            texttxtView.setTextColor(getResources().getColor(R.color.color_9a));
            if ("2".equals(status)){
                texttxtView.setText(R.string.app_store_txt_updated);
            }else {
                texttxtView.setText(R.string.app_store_txt_installed);
            }
            texttxtView.setEnabled(false);
        }
    }

    /**
     * 安装/更新的状态
     */
    private void applyInstallState(String status, String support_flag, TextView texttxtView){
        if ((texttxtView != null) && (getResources() != null)){
            // The same install shape is used for install and update; support_flag "0" only dims it
            // (alpha 100 of 255 plus a translucent text color), and the button stays enabled.
            Drawable drawable = getResources().getDrawable(R.drawable.act_app_store_list_btn_install_shape);
            if ("0".equals(support_flag)){
                texttxtView.setTextColor(getResources().getColor(R.color.app_detail_btn_install_normal_translucent));
                drawable.setAlpha(100);
            }else {
                texttxtView.setTextColor(getResources().getColor(R.color.app_detail_btn_install_normal));
                drawable.setAlpha(255);
            }
            texttxtView.setBackground(drawable);
            if ("2".equals(status)){
                texttxtView.setText(R.string.app_store_txt_update);
            }else {
                texttxtView.setText(R.string.act_app_store_txt_install);
            }
            texttxtView.setEnabled(true);
        }
    }

    /**
     * 购买的状态
     */
    private void applyPurchaseState(String fee_flag, TextView textView){
        if ((null != textView) && (getResources() != null)){
            textView.setBackground(getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_purchase_bg_selector));
            String txt = context.getString(R.string.act_app_store_txt_purchase);
            // fee is read as hundredths: an amount parsed as 1999 gives 19.99, and 100 gives 1.0
            // (String.valueOf of a float), which fills the placeholder in the purchase text. An
            // empty fee leaves the text blank, but the button stays enabled.
            textView.setText(TextUtils.isEmpty(fee_flag) ? "" :
                    String.format(txt, String.valueOf(ParseUtils.parseIntOrZero(fee_flag) / 100.f)));
            textView.setTextColor(getResources().getColorStateList(R.color.act_app_detail_bottom_btn_purchase_txt_selector));
            textView.setEnabled(true);
        }
    }

    private void bindButton(AppInfoModel appInfoModel, TextView txtStatus){
        if (appInfoModel != null){
            // fee_flag "1" always wins, so the purchase button shows whatever the install status
            // is, priced from fee. Any other value falls through to applyStatus with the int
            // status and the flag string.
            if ("1".equals(appInfoModel.fee_flag)){
                applyPurchaseState(appInfoModel.fee, txtStatus);
            }else {
                applyStatus(appInfoModel.status,  appInfoModel.flag, appInfoModel.support_flag, txtStatus);
            }
        }

    }

    /**
     * 等待删除状态
     */
    private void applyWaitUninstallState(TextView textview){
        if (null != textview  && getResources() != null){
            textview.setBackground(getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_wait_install_shape));
            textview.setTextColor(getResources().getColor(R.color.color_9a));
            textview.setText(R.string.app_store_txt_wait_uninstall);
            // The alpha is set on the background after setBackground, drawing the wait shape at
            // 127 of 255. The wait-install state uses the same shape without this change.
            textview.getBackground().setAlpha(127);
            textview.setEnabled(true);
        }
    }

    /**
     * 等待安装、等待更新状态
     */
    private void applyWaitInstallState(String status, TextView textview){
        if (null != textview  && getResources() != null){
            textview.setBackground(getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_wait_install_shape));
            textview.setTextColor(getResources().getColor(R.color.color_9a));
            if ("2".equals(status)){
                textview.setText(R.string.app_store_txt_wait_update);
            }else {
                textview.setText(R.string.act_app_store_txt_wait_to_install);
            }
            textview.setEnabled(true);
        }
    }


    /**
     * 显示活动标签
     */
    private void bindActivityLabel(String app_uid, HKViewHolder holder){
        //判断这个app_uid是否在活动列表中，然后判断时间尺度
        //如果有活动，显示图标，并判断未读消息数
        //没有活动，不显示图标和未读消息
        AppActInfoEntry appActInfoEntry = findActivityEntry(app_uid);
        ImageView ivActivityLabel = (ImageView)holder.findView(R.id.recommend_app_store_iv_label_activity);
        // Each view is null-checked before use, and the unread dot shows only while the entry's
        // isRead is 0.
        TextView tvActivityMsg = (MsgView)holder.findView(R.id.tv_msg);
        if (appActInfoEntry != null){
            if (ivActivityLabel != null){
                ivActivityLabel.setVisibility(View.VISIBLE);
                GlideImageLoader.loadImageWithPlaceholder(context, appActInfoEntry.act_icon, ivActivityLabel);
            }
            if (tvActivityMsg != null){
                if (appActInfoEntry.isRead == 0){
                    tvActivityMsg.setVisibility(View.VISIBLE);
                }else {
                    tvActivityMsg.setVisibility(View.GONE);
                }
            }
        }else {
            if (ivActivityLabel != null){
                ivActivityLabel.setVisibility(View.GONE);
            }
            if (tvActivityMsg != null){
                tvActivityMsg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void convert(HKViewHolder holder, final AppInfoModel t, final int position) {
        holder.setText2(R.id.recommend_app_store_app_list_tv_app_name, t.name);
        // The icon is loaded only when the model has an Icons object; otherwise this method leaves
        // the image view as it is.
        AppInfoModel.Icons appIcons = t.getAppIcons();
        if (appIcons != null){
            String icon_url = appIcons.icon_url;
            GlideImageLoader.loadImage(context, icon_url, (ImageView) holder.findView(R.id.recommend_app_store_app_list_iv_app_icon), null, R.drawable.act_app_store_system_info, R.drawable.act_app_store_system_info);
        }

        TextView tvOperate = (TextView) holder.findView(R.id.recommend_app_store_app_list_tv_install);
        View rootView = holder.findView(R.id.recommend_app_store_app_list_rl_root_view);

        // Listeners are set again on every bind, so the captured t and position always match the
        // row currently shown. onInstallClicked gets the int status, not flag.
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.info("按键被点击！" + position);
                if (listener != null){
                    listener.onInstallClicked(t, t.status);
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.info("Item 被点击了！" + position);
                if (listener != null){
                    listener.onItemClicked(t);
                }
            }
        });
        bindButton(t, tvOperate);

        bindActivityLabel(t.app_uid, holder);
    }

    public AppActInfoEntry findActivityEntry(String app_uid){
        // Scans entries in order and stops at the first one whose app_uid matches. That entry is
        // returned only if AppUtils.isInDateRange accepts its begin and end times; otherwise the
        // result is null, even when a later entry has the same uid. No match, or an empty list,
        // also gives null.
        if (entries.size() > 0){
            for (int i = 0; i < entries.size(); i++){
                AppActInfoEntry appActInfoEntry = entries.get(i);
                if (app_uid.equals(appActInfoEntry.app_uid)){
                    if (AppUtils.isInDateRange(appActInfoEntry.begin_time, appActInfoEntry.end_time)){
                        return appActInfoEntry;
                    }else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public void setActivityEntries(List<AppActInfoEntry> entries) {
        this.entries = entries;
    }

    /**
     * Maps the int status to a button look: 1 is waiting to install or update, 4 waiting to
     * uninstall, 2 installed or updated, and any other value, 0 included, the install/update
     * button. flag is passed on as the helpers' status argument, where "2" selects the update
     * wording.
     */
    public void applyStatus(int status, String flag, String support_flag, TextView tvStatus) {
        switch (status){
            case 1:{
                applyWaitInstallState(flag, tvStatus);
                break;
            }
            case 4:{
                applyWaitUninstallState(tvStatus);
                break;
            }
            case 2:{
                applyInstalledState(flag, tvStatus);
                break;
            }
            default:{
                applyInstallState(flag, support_flag, tvStatus);
                break;
            }

        }
    }
}
