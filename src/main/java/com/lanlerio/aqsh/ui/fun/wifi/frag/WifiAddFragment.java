/*
 * Lets the user pick a network from a scan run for the current device, then enter a name and
 * password and send it through the presenter. A scan starts when the view is created, unless
 * editWifi was called first; in that case the form opens directly with the stored entry. Tapping a
 * scanned item stores it as selectedEntry and opens the form, and each new scan result clears that
 * selection. The back button closes the form before it leaves the page. A send result is passed to
 * the hosting WifiActivity before the page pops itself.
 */
package com.lanlerio.aqsh.ui.fun.wifi.frag;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.ui.common.core.BaseStatusFragment;
import com.lanlerio.aqsh.ui.fun.wifi.WifiActivity;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiAddPresenter;
import com.lanlerio.aqsh.ui.fun.wifi.contract.WifiAddView;
import com.lanlerio.aqsh.ui.fun.wifi.presenter.WifiSearchPresenter;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WifiAddFragment extends BaseStatusFragment<WifiAddPresenter> implements WifiAddView, View.OnClickListener {
    private BaseQuickAdapter<WifiEntry, BaseViewHolder> wifiAdapter;
    private SwipeToLoadLayout swipeLayout;
    private EditText ssidEdit, passwordEdit, nameEdit;
    private View okButton;
    private View detailView;
    /**
     * Set by requestScan and cleared when showWifiList delivers a result.
     */
    private boolean refreshing;
    /**
     * True while the entry form is open over the list; item taps are ignored in that state.
     */
    private boolean detailShown;
    private final List<WifiEntry> wifiEntries = new ArrayList<>();
    /**
     * Entry the form will send. Each new scan result resets it to null, so OK reports an empty
     * field until another item is picked.
     */
    private WifiEntry selectedEntry;
    /**
     * Set only by editWifi; it makes the page open straight into the form and skip the initial
     * scan.
     */
    private boolean editing;

    /**
     * Scans for the device the app currently has selected; the list is refilled later through
     * showWifiList.
     */
    private void requestScan() {
        this.action.scanWifi(getApp().getCurrentDevice());
        this.refreshing = true;
    }

    /**
     * Needs selectedEntry to be set. Password and name are filled only when editing an existing
     * entry, so a freshly scanned network starts with them blank.
     */
    private void fillEditForm() {
        ssidEdit.setText(selectedEntry.ssid);
        if (editing) {
            passwordEdit.setText(selectedEntry.password);
            nameEdit.setText(selectedEntry.name);
        }
        detailShown = true;
        detailView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.deviceAddWifiNew);
    }

    @Override
    public String getTitleText() {

        // While editing, the title matches the one fillEditForm sets.
        if (editing) {
            return getString(R.string.deviceAddWifiNew);
        } else {
            return getString(R.string.device_wifi_search_title);
        }
    }

    @Override
    protected void initTitleBar(View rootView) {
        super.initTitleBar(rootView);
        if (titleBackButton != null) {
            titleBackButton.setOnClickListener(this);
        }


        swipeLayout = rootView.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = rootView.findViewById(R.id.swipe_target);

        ssidEdit = rootView.findViewById(R.id.et_ssid);
        nameEdit = rootView.findViewById(R.id.et_name);
        passwordEdit = rootView.findViewById(R.id.et_password);
        detailView = rootView.findViewById(R.id.ll_wifi_detail);


        // One watcher on all three fields re-checks the whole form after any edit. OK is enabled
        // only when SSID and name are filled and the password is either empty or 8 to 64
        // characters long.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);

                String ssid = ssidEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String name = nameEdit.getText().toString();
                // Example: a password of "abc" (3 characters) disables OK; an empty password keeps
                // it enabled; 64 characters pass, and 65 do not.
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(name) || !(TextUtils.isEmpty(password) || password.length() >= 8 && password.length() <= 64)) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        };

        ssidEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        nameEdit.addTextChangedListener(textWatcher);

        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEdit.getText().toString();
                // Catches a tap after a new scan has cleared selectedEntry, as well as an empty
                // name.
                if (selectedEntry == null || TextUtils.isEmpty(name)) {
                    showShortToast(R.string.no_empty);
                    return;
                }
                name = nameEdit.getText().toString();
                byte[] nameBytes;
                try {
                    // The length limit is counted in GBK bytes, not characters. If the platform
                    // lacks GBK, the name field is flagged and nothing is sent.
                    nameBytes = name.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    nameEdit.setError(getString(R.string.chat_text_format_error));
                    return;
                }
                // The name may take at most 8 bytes in GBK
                if (nameBytes.length > 8 || nameBytes.length == 0) {
                    // Example: eight ASCII letters take 8 bytes and pass; four Chinese characters
                    // take 8 bytes and pass, while five take 10 and are rejected.
                    nameEdit.setError(getString(R.string.deviceWifiNameTip));
                    return;
                }
                String password = passwordEdit.getText().toString();
                // The password goes out as typed; the watcher has already kept OK disabled unless
                // it is empty or 8 to 64 characters.
                showLoadingDialog(R.string.command_sending);
                action.connectWifi(getApp().getCurrentDevice(), selectedEntry, name, password);
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        // The adapter is bound to the wifiEntries field itself, so showWifiList refreshes it by
        // editing that list in place and notifying, not by replacing it.
        wifiAdapter = new BaseQuickAdapter<WifiEntry, BaseViewHolder>(R.layout.device_item_wifi_add, wifiEntries) {
            @Override
            protected void convert(BaseViewHolder helper, WifiEntry item) {
                helper.setText(R.id.label, item.ssid);
            }
        };

        wifiAdapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Keeps the selection from changing while the form covers the list.
                if (detailShown) {
                    LogHelper.info("显示详情时不可以点击");
                    return;
                }
                // Positions outside the current list are dropped.
                if (position >= 0 && position < wifiEntries.size()) {
                    selectedEntry = wifiEntries.get(position);
                    wifiAdapter.notifyDataSetChanged();
                    fillEditForm();
                }
            }
        });
        recyclerView.setAdapter(wifiAdapter);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestScan();
            }
        });

        View scanButton = rootView.findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(this);
        LogHelper.info("是否是编辑wifi界面：" + editing);
        // editing is true here only if editWifi ran before this view was built; a later editWifi
        // call does not open the form.
        if (editing) {
            fillEditForm();
        }
    }

    /**
     * Drops any previous selection and stops the refresh spinner before swapping in the new list.
     * A null or empty result leaves the list empty and shows the empty state instead of content.
     */
    @Override
    public void showWifiList(List<WifiEntry> wifiEntries) {
        closeDialog();
        selectedEntry = null;
        this.wifiEntries.clear();
        refreshing = false;
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (wifiEntries == null || wifiEntries.isEmpty()) {
            wifiAdapter.notifyDataSetChanged();
            getStatusManager().showEmpty();
        } else {
            this.wifiEntries.addAll(wifiEntries);
            wifiAdapter.notifyDataSetChanged();
            getStatusManager().showContent();
        }
    }

    /**
     * Hands the entry and canConfig to the hosting WifiActivity as a sent result, then leaves this
     * page. On any other host, only the pop happens.
     */
    @Override
    public void onConnectResult(WifiEntry wifiEntry, boolean canConfig) {
        if (getActivity() instanceof WifiActivity) {
            ((WifiActivity) getActivity()).showSendResult(true, wifiEntry, canConfig);
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public WifiAddPresenter getAction() {
        return new WifiSearchPresenter(this);
    }

    /**
     * Returns from the form to the scan list and restores the scan title; the typed text and
     * selectedEntry are kept.
     */
    public void hideWifiDetail() {
        detailShown = false;
        detailView.setVisibility(View.GONE);
        titleView.setText(R.string.device_wifi_search_title);
    }

    /**
     * Reports false while editing, because in that mode the back button leaves the page instead of
     * closing the form, matching onClick.
     */
    public boolean isShowingDetail() {
        if (editing) {
            return false;
        }
        return detailShown;
    }

    /**
     * Must be called before the view is built: initTitleBar and onViewCreated read these two
     * fields to open the form and skip the scan.
     */
    public void editWifi(WifiEntry wifiEntry) {
        this.editing = true;
        this.selectedEntry = wifiEntry;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_scan) {
            requestScan();
        } else if (id == R.id.titleBarBtnBack) {
            // Back first closes a form that was opened from the scan list. In edit mode, or with
            // no form open, it hides the keyboard and leaves, popping the back stack if it has
            // entries and otherwise finishing the activity.
            if (detailShown && !editing) {
                hideWifiDetail();
            } else {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }

            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Edit mode starts from a given entry, so no scan is needed.
        if (!editing) {
            requestScan();
        }
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.device_empty_wifi_add;
    }

    /**
     * The loading state reuses the empty layout.
     */
    @Override
    public int getLoadingLayoutId() {
        return R.layout.device_empty_wifi_add;
    }

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_frag_wifi_add_new;
    }
}
