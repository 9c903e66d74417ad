/*
 * Guard page for the current device: it shows the latest enter or leave alarm as a card, with
 * buttons to add an entry or view the saved ones. onViewCreated and refresh ask the presenter for
 * both the entries and the alarm. showEntries keeps a copy of the list, and showAlarm builds the
 * card by matching the alarm's number against that copy. Because the two results can arrive in
 * either order, showAlarm remembers its last alarm and showEntries redraws it after updating the
 * list. onReVisible reloads only the entries, which also redraws the card once an alarm has been
 * shown.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.ui.fun.jxsh.action.JxshInfoPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.Refreshable;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SecurityGuardPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SecurityGuardView;
import com.lanlerio.aqsh.utils.SecurityIcons;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全卫士页面
 */
public class SecurityGuardFragment extends BaseLazyFragment<SecurityGuardPresenter> implements SecurityGuardView, View.OnClickListener, Refreshable {

    public static SecurityGuardFragment newInstance() {
        return new SecurityGuardFragment();
    }

    private FrameLayout container;
    /**
     * Local copy used for the 8-entry limit, the view button's state and alarm lookups;
     * showEntries clears and refills it, and it is never null.
     */
    private List<JxshEntry> entries = new ArrayList<>();
    private TextView lookWifiButton;
    /**
     * Last alarm passed to showAlarm, redrawn when the entries arrive.
     */
    private AlarmInfo lastAlarm;
    /**
     * Set by the first showAlarm call, so showEntries can redraw even when that alarm was null.
     */
    private boolean alarmShown;

    @Override
    public void showEntries(List<JxshEntry> entries) {
        this.entries.clear();
        // A null or empty list disables the view button and leaves the copy empty, which makes
        // showAlarm pick the no-entries message.
        if (entries != null && !entries.isEmpty()) {
            lookWifiButton.setEnabled(true);
            this.entries.addAll(entries);
        } else {
            // 还没有设置wifi
            lookWifiButton.setEnabled(false);
        }
        // Redraws only after showAlarm has run at least once; an entries result that arrives first
        // draws nothing.
        if (alarmShown) {
            showAlarm(lastAlarm);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.security_title);
    }

    /**
     * 刷新数据
     */
    @Override
    public void refresh() {
        // Whichever of the two results arrives last, the card ends up drawn from both.
        action.loadEntries(getApp().getCurrentDevice());
        action.loadAlarm(getApp().getCurrentDevice());
    }

    @Override
    protected void initTitleBar(View parent) {
        super.initTitleBar(parent);

        lookWifiButton = (TextView) parent.findViewById(R.id.btn_look_setted_wifi);
        container = (FrameLayout) parent.findViewById(R.id.fl_container);

        parent.findViewById(R.id.btn_setting_wifi).setOnClickListener(this);
        lookWifiButton.setOnClickListener(this);
    }

    @Override
    public void onReVisible() {
        super.onReVisible();
        // 返回时, 刷新下
        action.loadEntries(getApp().getCurrentDevice());
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_frag_security_guard;
    }

    @Override
    public SecurityGuardPresenter getAction() {
        return new JxshInfoPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_wifi:
                // Adding is refused once the copy holds 8 or more entries. The count comes from
                // the last showEntries call, so before the first load any count passes.
                if (entries.size() < 8) { // 设置WiFi
                    addFragment(R.id.container, SetNewWifiFragment.newInstance(this));
                } else {
                    showShortToast(R.string.security_max_wifi);
                }

                break;

            case R.id.btn_look_setted_wifi:
                // 查看已设置的
                addFragment(R.id.container, SetWifiFragment.newInstance(this));
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two loads may finish in either order. If the alarm arrives before the entries,
        // showAlarm first shows the fallback message and is redrawn when the entries arrive.
        action.loadEntries(getApp().getCurrentDevice());
        action.loadAlarm(getApp().getCurrentDevice());

    }

    @Override
    public void showAlarm(@Nullable AlarmInfo alarm) {
        lastAlarm = alarm;
        alarmShown = true;
        // The previous card is removed first, so repeated calls never stack cards.
        container.removeAllViews();

        // The device nickname is put into every message variant below.
        String deviceName = getApp().getCurrentDevice().nickname;

        // 填充
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.device_layout_security_notify, null);
        ImageView iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        ImageView enterView = (ImageView) contentView.findViewById(R.id.iv_icon2);
        ImageView exitView = (ImageView) contentView.findViewById(R.id.iv_icon3);
        TextView message = (TextView) contentView.findViewById(R.id.tv_tip);
        TextView title = (TextView) contentView.findViewById(R.id.tv);

        int iconRes;
        // content stays null when a matched alarm's type is neither 7 nor 8, leaving the message
        // empty and the title and arrow icons as the layout defines them.
        String content = null;

        if (alarm != null) {
            // 有数据
            // 遍历已设置的WiFi列表
            JxshEntry wifi = null;
            // 找到这个编号对于的实体, 用于获取标题和图标
            for (JxshEntry entry : entries) {
                // The loop has no break, so with duplicate numbers the last matching entry wins.
                if (entry.num == alarm.number) {
                    wifi = entry;
                }
            }

            // 找到了这个WiFi
            if (wifi != null) {
                // The icon follows the position stored for that entry, which JxshService keeps in
                // the local table.
                iconRes = SecurityIcons.getSecurityIcon(wifi.iconPosition);

                String timeDesc = DateUtils2.formatDateWithContextSafe("yyyy.MM.dd HH:mm",
                        DateUtils2.addTimeZoneOffset(alarm.createtime), AQSHApplication.getInstance());

                // Type 7 is set by JxshService when character 8 of the alarm bits is '1' and shows
                // the enter title and icon; type 8 shows the leave ones.
                if (alarm.type == 7) {
                    // 进入
                    title.setText(getString(R.string.security_entry, wifi.nick_name));
                    content = getString(R.string.security_entry_wifi, deviceName, timeDesc);

                    title.setVisibility(View.VISIBLE);
                    enterView.setVisibility(View.VISIBLE);
                    exitView.setVisibility(View.GONE);

                } else if (alarm.type == 8) {
                    // 离开
                    title.setText(getString(R.string.security_leave, wifi.nick_name));
                    content = getString(R.string.security_exit_wifi, deviceName, timeDesc);
                    title.setVisibility(View.VISIBLE);
                    enterView.setVisibility(View.GONE);
                    exitView.setVisibility(View.VISIBLE);
                }
            } else {
                // 没有找到这个编号对应的WiFi
                iconRes = SecurityIcons.getSecurityIcon(0);
                if (entries.isEmpty()) {
                    content = getString(R.string.security_no_setting_wifi, deviceName);
                } else {
                    content = getString(R.string.security_no_entry_wifi, deviceName);
                }
            }
        } else {
            //  没有任何数据
            iconRes = SecurityIcons.getSecurityIcon(0);
            if (entries.isEmpty()) {
                content = getString(R.string.security_no_setting_wifi, deviceName);
            } else {
                content = getString(R.string.security_no_entry_wifi, deviceName);
            }
        }

        iconView.setImageResource(iconRes);
        message.setText(content);
        container.addView(contentView);

    }
}
