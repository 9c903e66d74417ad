/*
 * Shows the networks saved on the current device, lists the connected one first, and offers
 * connect, edit and delete for the others. On view creation it asks the presenter for the
 * connected network and the saved list. The answers arrive through onConnectedWifiChanged and
 * showWifiEntries, and each rebuilds wifiEntries with sortWifiEntries. wifiEntries is shared with
 * the adapter and, whenever it is not empty, ends in a null placeholder that the adapter draws as
 * the add-network row. Becoming visible again, or a successful result passed to onWifiAddResult,
 * triggers a fresh connected-network query.
 */
package com.lanlerio.aqsh.ui.fun.wifi.frag;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.wifi.WifiActivity;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiListPresenter;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiListView;
import com.lanlerio.aqsh.ui.fun.wifi.presenter.WifiSettingsPresenter;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class WifiListFragment extends BaseLazyFragment<WifiListPresenter> implements WifiListView, View.OnClickListener {
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<WifiEntry, BaseViewHolder> wifiAdapter;
    private final List<WifiEntry> wifiEntries = new ArrayList<>();
    private View emptyView;
    /**
     * Last network reported as connected, or null; entries are matched against it by BSSID.
     */
    private WifiEntry connectedEntry;

    /**
     * Matches on BSSID only. With no connected entry, or a null BSSID on it, the answer is false.
     * Callers pass non-null entries, since wifiEntry.bssid is read directly.
     */
    private boolean isConnected(WifiEntry wifiEntry) {
        if (connectedEntry != null && connectedEntry.bssid != null && connectedEntry.bssid.equals(wifiEntry.bssid)) {
            return true;
        }
        return false;
    }

    private void requestConnectedWifi() {
        action.queryConnectedWifi(getApp().getCurrentDevice());
    }

    /**
     * Informational alert with no cancel button; its confirm handler adds no action of its own.
     */
    private void showChangeWifiDialog() {
        SgAlertDialog.newInstance(getString(R.string.device_wifi_change_content), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).setTitle(getString(R.string.device_wifi_change_title))
                .setCancelVisible(false)
                .show(getFragmentManager(), null);
    }

    /**
     * Connected entries get no menu. The sheet offers three items: connect (resending the entry's
     * stored name and password), edit (handed to the hosting WifiActivity with this class's name
     * as the path), and delete.
     */
    private void showWifiMenu(final WifiEntry wifiEntry) {
        if (isConnected(wifiEntry)) {
            return;
        }
        ActionSheet actionSheet = new ActionSheet(getContext())
                .createDialog()
                .setTitle(wifiEntry.name);
        actionSheet.addItem(getString(R.string.device_wifi_con), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showLoadingDialog();
                action.connectWifi(getApp().getCurrentDevice(), wifiEntry, wifiEntry.name, wifiEntry.password);
            }
        });
        actionSheet.addItem(getString(R.string.edit1), ActionSheet.SheetColor.THEME, new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ((WifiActivity) getActivity()).openEditWifi(AppUriBuilder.create().setPath(WifiListFragment.class.getName()).build(), wifiEntry);
            }
        });
        actionSheet.addItem(getString(R.string.delete), ActionSheet.SheetColor.Red, new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showLoadingDialog(R.string.command_sending);
                action.deleteWifi(wifiEntry, getApp().getCurrentDevice());
            }
        });
        actionSheet.setCancelable(false).show();
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new list with connected entries first and the rest after, each group in input
     * order. Nulls are skipped, so an old placeholder is dropped. Headings are reset so that each
     * connected entry and the first other entry carry one. Example: with B connected, [A, B, C,
     * null] becomes [B*, A*, C], where the starred entries show a heading.
     */
    private List<WifiEntry> sortWifiEntries(List<WifiEntry> wifiEntries) {
        List<WifiEntry> entries = new ArrayList<>();
        List<WifiEntry> noConnected = new ArrayList<>();
        List<WifiEntry> connectedList = new ArrayList<>();
        for (int i = 0; i < wifiEntries.size(); i++) {
            WifiEntry wifiEntry = wifiEntries.get(i);
            if (wifiEntry == null) {
                continue;
            }
            // Clears flags left from an earlier sort before deciding them again.
            wifiEntry.mShowTitle = false;
            if (isConnected(wifiEntry)) {
                wifiEntry.mShowTitle = true;
                connectedList.add(wifiEntry);
            } else {
                if (noConnected.isEmpty()) {
                    wifiEntry.mShowTitle = true;
                }
                noConnected.add(wifiEntry);
            }
        }
        if (!connectedList.isEmpty()) {
            entries.addAll(connectedList);
        }
        if (!noConnected.isEmpty()) {
            entries.addAll(noConnected);
        }
        return entries;
    }

    /**
     * Replaces the list with the sorted result plus the trailing placeholder. A null or empty
     * result shows the empty view but leaves the current items in place.
     */
    @Override
    public void showWifiEntries(List<WifiEntry> wifiEntries) {
        closeDialog();
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (wifiEntries != null && !wifiEntries.isEmpty()) {

            setEmptyVisible(false);
            this.wifiEntries.clear();
            List<WifiEntry> list = sortWifiEntries(wifiEntries);
            this.wifiEntries.addAll(list);
            // trailing null item renders the add button
            this.wifiEntries.add(null);
            recyclerView.getAdapter().notifyDataSetChanged();

        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.device_wifi_settings);
    }

    /**
     * The title's right icon opens the help dialog; the empty view's button and the add row both
     * route to onClick.
     */
    @Override
    protected void initTitleBar(View rootView) {
        super.initTitleBar(rootView);
        ImageView rightIv = rootView.findViewById(R.id.title_right_iv);
        if (rightIv != null) {
            rightIv.setImageResource(R.drawable.icon_wifi_question);
            rightIv.setOnClickListener(this);
            rightIv.setVisibility(View.VISIBLE);
        }
        recyclerView = rootView.findViewById(R.id.swipe_target);
        swipeLayout = rootView.findViewById(R.id.refresh_layout);
        rootView.findViewById(R.id.btn_ok_empty).setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.ll_wifilist_empty);
    }

    /**
     * swipeLayout is non-null only after initTitleBar has run, so becoming visible before the view
     * exists skips the query.
     */
    @Override
    public void dispatchVisible() {
        super.dispatchVisible();
        LogHelper.print("-----------wifi列表页面可见--------------");
        if (swipeLayout != null) {
            action.queryConnectedWifi(getApp().getCurrentDevice());
        }
    }

    @Override
    public WifiListPresenter getAction() {
        return new WifiSettingsPresenter(this);
    }

    public WifiEntry getConnectedEntry() {
        return connectedEntry;
    }

    /**
     * Removes the entry by equals. If only the placeholder remains, the list is emptied and the
     * empty view is shown. If the removed entry carried a heading, the heading moves to the first
     * remaining unconnected entry. Example: deleting A from [C*, A*, B, null] with C connected
     * leaves [C*, B, null], and B gets the heading.
     */
    @Override
    public void onWifiDeleted(WifiEntry wifiEntry) {
        if (wifiEntry != null) {
            wifiEntries.remove(wifiEntry);
            // A lone null is the placeholder, meaning no real entries remain.
            if (wifiEntries.size() == 1 && wifiEntries.get(0) == null) {
                wifiEntries.clear();
            } else {
                if (wifiEntry.mShowTitle && wifiEntries.size() > 0) {
                    WifiEntry entry = wifiEntries.get(0);
                    if (isConnected(entry)) {
                        if (wifiEntries.size() > 1) {
                            entry = wifiEntries.get(1);
                            if (entry != null) {
                                entry.mShowTitle = true;
                            }
                        }
                    } else {
                        if (entry != null) {
                            entry.mShowTitle = true;
                        }
                    }
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            if (wifiEntries.isEmpty()) {
                setEmptyVisible(true);
            }
        }
    }

    /**
     * Help dialog shown from the title's right icon, with a single OK button and no cancel.
     */
    public void showNoConnectedDialog() {
        SgAlertDialog.newInstance(getString(R.string.deviceNoWifiConnectedCurrentTip))
                .setTextGravity(Gravity.START|Gravity.CENTER_VERTICAL)
                .setTitle(getString(R.string.deviceNoWifiConnectedCurrent))
                .setEnsureText(R.string.ok)
                .setAutoDismiss(false)
                .setCancelVisible(false)
                .show(getFragmentManager(), null);
    }

    /**
     * Stores the new connected entry, which may be null. It then re-sorts the existing list so
     * that entry moves to the top and the headings follow; the sort drops the placeholder, so it
     * is appended again.
     */
    @Override
    public void onConnectedWifiChanged(WifiEntry wifiEntry) {
        this.connectedEntry = wifiEntry;
        if (wifiEntry != null) {
            LogHelper.info("正在连接的wifi：" + wifiEntry.ssid);
        } else {
            LogHelper.info("在连接的wifi： null");
        }
        if (wifiEntries != null && wifiEntries.size() > 0) {
            LogHelper.info("wifi 重新排序");
            List<WifiEntry> list = sortWifiEntries(this.wifiEntries);
            this.wifiEntries.clear();
            this.wifiEntries.addAll(list);
            this.wifiEntries.add(null);
        }
        // The adapter is attached in onViewCreated, so it can still be missing if this arrives
        // earlier.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * On success the entry is shown as connected at once, and the device is queried again 1000 ms
     * later, unless the activity is gone or finishing by then. On failure, the change-network
     * alert appears only when isFromSettingWifi is false.
     */
    public void onWifiAddResult(boolean result, WifiEntry wifiEntry, boolean isFromSettingWifi) {
        if (result) {
            onConnectedWifiChanged(wifiEntry);
            // new Handler() binds to the calling thread's looper, so the delayed query runs on
            // that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        LogHelper.info("添加后重新查询wifi");
                        requestConnectedWifi();
                    }
                }
            }, 1000);

        } else if (!isFromSettingWifi) {
            showChangeWifiDialog();
        }
    }

    /**
     * Both the empty view's button and the placeholder row's add button lead here, with the same
     * size limit.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok_empty || id == R.id.tv_wifi_add_new) {
            // wifiEntries.size() includes the trailing placeholder. Example: 8 saved networks give
            // 9 items and pass; 9 saved networks give 10 items and show the toast.
            if (wifiEntries.size() < 10) {
                callback.trackEvent("SGTC", WifiListFragment.class.getName(), null);
            } else {
                showShortToast(R.string.deviceWifiSizeMustSmallThan10);
            }

        } else if (id == R.id.title_right_iv) {
            showNoConnectedDialog();
        }
    }

    /**
     * Runs on both hide and show, and re-queries in either case once the view exists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogHelper.print("-----------wifi列表页面可见--------------");
        if (swipeLayout != null) {
            action.queryConnectedWifi(getApp().getCurrentDevice());
        }
    }

    /**
     * Both queries are sent here, and each answer re-sorts wifiEntries on its own, so the final
     * order does not depend on which answer arrives first.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestConnectedWifi();

        // Pull-to-refresh repeats both queries.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestConnectedWifi();
                action.refreshWifiList(getApp().getCurrentDevice());
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Bound to wifiEntries itself, so every change to that list needs only a notify.
        wifiAdapter = new BaseQuickAdapter<WifiEntry, BaseViewHolder>(R.layout.device_item_wifi_2_new, wifiEntries) {
            @Override
            protected void convert(BaseViewHolder helper, WifiEntry item) {
                if (item == null) {
                    //最后一条显示添加WIFI按钮
                    helper.z(R.id.ll_wifi_content, false);
                    helper.z(R.id.tv_wifi_title, false);
                    helper.z(R.id.tv_wifi_add_new, true);
                    helper.getView(R.id.tv_wifi_add_new).setOnClickListener(WifiListFragment.this);
                } else {
                    helper.z(R.id.ll_wifi_content, true);
                    if (item.mShowTitle) {
                        helper.z(R.id.tv_wifi_title, true);
                    } else {
                        helper.z(R.id.tv_wifi_title, false);
                    }
                    helper.z(R.id.tv_wifi_add_new, false);
                    helper.setText(R.id.label, item.name);
                    //显示wifi名和密码
                    helper.setText(R.id.tv_ssid, WifiListFragment.this.getContext().getString(R.string.device_wifi_name) + item.ssid);
                    helper.setText(R.id.tv_pass, WifiListFragment.this.getContext().getString(R.string.device_wifi_pwd_2) + item.password);
                    // The connected row's look depends on isConnected, which is why
                    // onConnectedWifiChanged notifies the adapter after changing connectedEntry.
                    if(isConnected(item)){
                        helper.y(R.id.label, ResourcesCompat.getColor(getResources(), R.color.textColorDefault, WifiListFragment.this.getContext().getTheme()));

                        helper.z(R.id.iv_status, true);
                        helper.w(R.id.tv_wifi_title, R.string.device_wifi_connected);
                        helper.z(R.id.iv_more, false);
                    }else{
                        if (item.mShowTitle) {
                            helper.w(R.id.tv_wifi_title, R.string.device_wifi_setted);
                        }
                        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                        helper.getView(R.id.iv_status).setVisibility(View.INVISIBLE);
                        helper.z(R.id.iv_more, true);
                    }
                }
            }
        };
        wifiAdapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Bounds-checked; the placeholder row opens no menu, because its add button is
                // handled by onClick.
                if (position >= 0 && position < wifiEntries.size()) {
                    WifiEntry wifiEntry = wifiEntries.get(position);
                    if (wifiEntry != null) {
                        showWifiMenu(wifiEntry);
                    }
                }
            }
        });
        recyclerView.setAdapter(wifiAdapter);
        // showWifiEntries notifies recyclerView's adapter without a null check, so the adapter
        // must be attached before the list is requested.
        action.refreshWifiList(getApp().getCurrentDevice());
    }


    @Override
    public int getLayoutId() {
        return R.layout.device_frag_wifi_list_new;
    }
}
