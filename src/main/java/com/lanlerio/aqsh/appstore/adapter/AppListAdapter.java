/*
 * A RecyclerView adapter for the app store list. Each row shows an AppInfoModel's name, its size
 * or an upgrade tip, an icon, an install button styled by fee and status, a disable tip and
 * activity labels. addApps and clearApps change the list without notifying, so callers must
 * notify. updateStatus edits one app by app_uid and redraws. setActInfos supplies the activity
 * entries that bindActivity matches by app_uid and date range. Button and row clicks reach
 * OnAppClickListener with the model last bound to that holder.
 */
package com.lanlerio.aqsh.appstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.AppActInfoEntry;
import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.MsgView;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private Context context;
    /**
     * Null until the first addApps; getItemCount treats null as an empty list.
     */
    private List<AppInfoModel> apps;

    /**
     * Starts empty; setActInfos replaces it with the caller's list object.
     */
    private List<AppActInfoEntry> actInfos;

    private OnAppClickListener listener;

    public AppListAdapter(Context context, OnAppClickListener listener) {
        actInfos = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns null when there is no context, and every bind helper checks for that and then does
     * nothing.
     */
    private Resources getResources() {
        if (context != null) return context.getResources();
        else return null;
    }

    /**
     * Returns null when there is no context.
     */
    private String getString2(int nResId) {
        if (getResources() == null) {
            return null;
        }
        return getResources().getString(nResId);
    }

    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }

    /**
     * Creates the list lazily and appends. It does not call notifyDataSetChanged, so the caller
     * has to.
     */
    public void addApps(List<AppInfoModel> appInfoModels) {
        if (apps == null) apps = new ArrayList<>();

        apps.addAll(appInfoModels);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clearApps() {
        if (apps != null && !apps.isEmpty()) apps.clear();
    }

    /**
     * Precondition: addApps has run, because apps is iterated without a null check. The first
     * model whose app_uid matches is updated. Status is stored only when it is in 0..4, so status
     * 5 keeps the old value, but dl_type is written in both cases. The list redraws only when a
     * match is found.
     */
    public void updateStatus(String appUid, int status, String dl_type) {
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        AppInfoModel updateModel = null;
        for (AppInfoModel model : apps) {
            if (appUid.equals(model.app_uid)) {
                updateModel = model;
                break;
            }
        }
        if (updateModel != null) {
            if (0 <= status && status <= 4) {
                updateModel.status = status;
            }
            updateModel.dl_type = dl_type;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (viewHolder == null) return;
        AppInfoModel model = apps.get(i);
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.nameText.setText(model.name);

        // support_flag "0" hides the size with INVISIBLE, which keeps its space so the layout does
        // not shift, and puts the upgrade tip where the description goes. Otherwise the size gets
        // an "M" suffix, for example size 12 shows "12M".
        if ("0".equals(model.support_flag)) {
            viewHolder.sizeText.setVisibility(View.INVISIBLE);
            viewHolder.tipText.setText(R.string.app_store_txt_upgrade_system_tip);
        } else {
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.tipText.setVisibility(View.VISIBLE);
            String size = model.size + "M";
            viewHolder.sizeText.setText(size);
            viewHolder.tipText.setText(model.descr);
        }

        // The icon loads only when getAppIcons returns one; otherwise the image view is left as it
        // is.
        AppInfoModel.Icons icon = model.getAppIcons();
        if (icon != null) {
            GlideImageLoader.loadImage(context, icon.icon_url, viewHolder.iconView, null, R.drawable.act_app_store_system_info, R.drawable.act_app_store_system_info);
        }
        viewHolder.bindState(model);
        viewHolder.updateDisableTip(model);
        // Recommended apps never show activity labels, whatever actInfos holds.
        if (model.isRecommend) {
            viewHolder.hideActivityLabels();
        } else {
            viewHolder.bindActivity(model.app_uid);
        }
    }

    @Override
    public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.act_app_store_app_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    /**
     * Holds one row's views plus the model last bound in bindState, which both click listeners
     * read when clicked rather than when they were set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView installButton;
        TextView nameText;
        TextView sizeText;
        TextView tipText;
        ImageView iconView;
        RelativeLayout rootView;
        TextView disableTips;        //禁用提示
        /**
         * Set by bindState; the click handlers pass this model, and for the install button also
         * its status at click time.
         */
        AppInfoModel app;
        ImageView hotLabel, activityLabel;//标签栏 && 活动标签
        MsgView msgView;

        public ViewHolder(View itemView) {
            super(itemView);
            installButton = (TextView) itemView.findViewById(R.id.act_app_store_app_list_tv_install);
            nameText = (TextView) itemView.findViewById(R.id.act_app_store_app_list_tv_app_name);
            sizeText = (TextView) itemView.findViewById(R.id.act_app_store_tv_system_info_size);
            tipText = (TextView) itemView.findViewById(R.id.act_app_store_iv_system_info_tip);
            iconView = (ImageView) itemView.findViewById(R.id.act_app_store_app_list_iv_app_icon);
            rootView = (RelativeLayout) itemView.findViewById(R.id.act_app_store_app_list_rl_root_view);
            disableTips = (TextView) itemView.findViewById(R.id.act_app_store_app_list_tv_disable_tips);
            hotLabel = (ImageView) itemView.findViewById(R.id.act_app_store_iv_label_hot);
            activityLabel = (ImageView) itemView.findViewById(R.id.act_app_store_iv_label_activity);
            msgView = (MsgView) itemView.findViewById(R.id.tv_msg);

            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is only logged; the listener gets the bound model, not a
                    // position.
                    LogHelper.info("按键被点击！" + getLayoutPosition());
                    if (listener != null) {
                        listener.onInstallClicked(app, app.status);
                    }
                }
            });
            // 设置点击
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.info("Item 被点击了！" + getLayoutPosition());
                    if (listener != null) {
                        listener.onItemClicked(app);
                    }
                }
            });
        }

        private void hideActivityLabels() {
            if (activityLabel != null) {
                activityLabel.setVisibility(View.GONE);
            }
            if (hotLabel != null) {
                hotLabel.setVisibility(View.GONE);
            }
            if (msgView != null) {
                msgView.setVisibility(View.GONE);
            }
        }

        /**
         * Installed state: no background, grey text and a disabled button. appType "2" shows the
         * updated text instead of the installed text.
         */
        private void bindInstalled(String appType) {
            if (installButton != null && getResources() != null) {
                installButton.setBackground(null);
                installButton.setTextColor(getResources().getColor(R.color.color_9a));
                if ("2".equals(appType)) {
                    installButton.setText(R.string.app_store_txt_updated);
                } else {
                    installButton.setText(R.string.app_store_txt_installed);
                }
                installButton.setEnabled(false);
            }
        }

        /**
         * Install state. Through bindStatus, dl_type here receives the model's support_flag, so
         * support_flag "0" gives translucent text and drawable alpha 100 of 255, and anything else
         * is opaque. appType "2" shows the update text.
         */
        private void bindInstall(String appType, String dl_type) {
            if (installButton != null && getResources() != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.act_app_store_list_btn_install_shape);
                if ("0".equals(dl_type)) {
                    installButton.setTextColor(getResources().getColor(R.color.app_detail_btn_install_normal_translucent));
                    drawable.setAlpha(100);
                } else {
                    installButton.setTextColor(getResources().getColor(R.color.app_detail_btn_install_normal));
                    drawable.setAlpha(255);
                }
                installButton.setBackground(drawable);

                if ("2".equals(appType)) {
                    installButton.setText(R.string.app_store_txt_update);
                } else {
                    installButton.setText(R.string.act_app_store_txt_install);
                }
                installButton.setEnabled(true);
            }
        }

        /**
         * fee is in hundredths: it is parsed as an int and divided by 100.0f, so "1990" becomes
         * "19.9" inside the purchase format string. An empty or null fee leaves the button text
         * empty.
         */
        private void bindPurchase(String fee) {
            if (installButton != null && getResources() != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_purchase_bg_selector);
                installButton.setBackground(drawable);

                String format = getString2(R.string.act_app_store_txt_purchase);
                String text = "";
                if (!TextUtils.isEmpty(fee)) {
                    text = String.format(format, String.valueOf(ParseUtils.parseIntOrZero(fee) / 100.f));
                }
                installButton.setText(text);

                ColorStateList colorStateList = getResources().getColorStateList(R.color.act_app_detail_bottom_btn_purchase_txt_selector);
                installButton.setTextColor(colorStateList);
                installButton.setEnabled(true);
            }
        }

        /**
         * The alpha of 127 (about half) is applied to the background after it is set, so it
         * affects the drawable the button now holds.
         */
        private void bindWaitUninstall() {
            if (installButton != null && getResources() != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_wait_install_shape);
                installButton.setBackground(drawable);
                installButton.setTextColor(getResources().getColor(R.color.color_9a));
                installButton.setText(R.string.app_store_txt_wait_uninstall);
                installButton.getBackground().setAlpha(127);
                installButton.setEnabled(true);
            }
        }

        /**
         * Wait state. Through bindStatus, dl_type here receives the model's flag, and "2" shows
         * the wait-to-update text instead of wait-to-install.
         */
        private void bindWaitInstall(String dl_type) {
            if (installButton != null && getResources() != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.act_app_detail_bottom_btn_wait_install_shape);
                installButton.setBackground(drawable);
                installButton.setTextColor(getResources().getColor(R.color.color_9a));
                if ("2".equals(dl_type)) {
                    installButton.setText(R.string.app_store_txt_wait_update);
                } else {
                    installButton.setText(R.string.act_app_store_txt_wait_to_install);
                }
                installButton.setEnabled(true);
            }
        }

        /**
         * The first entry with a matching app_uid decides the result: if that entry is outside its
         * date range, null is returned even when a later entry for the same app is in range.
         */
        public AppActInfoEntry findActInfo(String appUid) {
            if (actInfos.size() > 0) {
                for (int i = 0; i < actInfos.size(); i++) {
                    AppActInfoEntry actInfoEntry = actInfos.get(i);
                    if (appUid.equals(actInfoEntry.app_uid)) {
                        if (AppUtils.isInDateRange(actInfoEntry.begin_time, actInfoEntry.end_time)) {
                            return actInfoEntry;
                        }
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * The tip shows only for a device accepted by isAdWithoutJg whose model has app_disable ==
         * 2. Every other case hides it explicitly, so a recycled holder never keeps a stale tip.
         */
        public void updateDisableTip(AppInfoModel model) {
            Device currentDevice = AQSHApplication.getInstance().getCurrentDevice();
            if (currentDevice != null && DeviceStatusUtils.isAdWithoutJg(currentDevice)) {
                if (model != null && model.app_disable == 2) {
                    disableTips.setVisibility(View.VISIBLE);
                } else {
                    disableTips.setVisibility(View.GONE);
                }
            } else {
                disableTips.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the model even when it is null, so the click handlers see exactly what was bound.
         * A paid app (fee_flag "1") always shows the purchase button, whatever its status.
         */
        public void bindState(AppInfoModel appInfoModel) {
            app = appInfoModel;
            if (appInfoModel != null) {
                if ("1".equals(appInfoModel.fee_flag)) {
                    bindPurchase(appInfoModel.fee);
                } else {
                    bindStatus(appInfoModel.status, appInfoModel.flag, appInfoModel.support_flag);
                }
            }
        }


        /**
         * Either shows both labels and sets the unread dot, or hides all three, so a recycled row
         * never keeps another app's labels.
         */
        public void bindActivity(String appUid) {
            AppActInfoEntry actInfo = findActInfo(appUid);
            if (actInfo != null) {
                if (activityLabel != null) {
                    activityLabel.setVisibility(View.VISIBLE);
                    GlideImageLoader.loadImageWithPlaceholder(context, actInfo.act_icon, activityLabel);
                }
                if (hotLabel != null) {
                    hotLabel.setVisibility(View.VISIBLE);
                    hotLabel.setImageResource(R.drawable.act_app_store_ic_label_hot);
                }
                if (msgView != null) {
                    // isRead 0 means unread and shows the dot; any other value hides it.
                    if (actInfo.isRead == 0) {
                        msgView.setVisibility(View.VISIBLE);
                    } else {
                        msgView.setVisibility(View.GONE);
                    }
                }
            } else {
                hideActivityLabels();
            }
        }

        /**
         * Status 1 is wait to install, 2 is installed and 4 is wait to uninstall. Every other
         * value, including 0 and 3, shows the install button. flag is passed on as the app type.
         */
        public void bindStatus(int status, String flag, String dl_type) {
            switch (status) {
                case 1:     //等待安装
                    bindWaitInstall(flag);
                    break;
                case 2:     //已经安装
                    bindInstalled(flag);
                    break;
                case 4:    //等待卸载
                    bindWaitUninstall();
                    break;
                default:
                    bindInstall(flag, dl_type);
                    break;
            }
        }
    }

    public interface OnAppClickListener {
        void onInstallClicked(AppInfoModel appInfoModel, int status);

        void onItemClicked(AppInfoModel appInfoModel);
    }

    /**
     * Does not notify; rows pick up the new entries the next time they are bound.
     */
    public void setActInfos(List<AppActInfoEntry> actInfos) {
        this.actInfos = actInfos;
    }
}
