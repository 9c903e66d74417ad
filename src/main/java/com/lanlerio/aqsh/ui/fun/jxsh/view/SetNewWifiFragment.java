/*
 * Lets the user pick one Wi-Fi network from a scanned list, choose a security type and enter a
 * password, then sends all three for the current device through the presenter. The search and
 * refresh taps call searchWifi, and the presenter answers through showWifiList, which replaces the
 * rows and clears the selection. A row tap records selectedPosition and selectedSsid, and
 * onIconSelected receives the type chosen in SelectionIconFragment. updateConfirmEnabled runs
 * after each of these changes and after every text edit, so the confirm button always reflects all
 * four inputs. When showEmpty is called, the parent listener is refreshed and the fragment is
 * popped from the back stack.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.ui.fun.jxsh.action.JxshSearchPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.IconSelectionListener;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.Refreshable;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetNewWifiPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetNewWifiView;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.SecurityIcons;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class SetNewWifiFragment extends BaseFragment<SetNewWifiPresenter> implements SetNewWifiView, View.OnClickListener, IconSelectionListener, TextWatcher {

    /**
     * Read in initTitleBar from the app's current device. Its did goes with every presenter
     * request, and its nickname fills the prompt text.
     */
    private Device device;

    /**
     * Backing list shared with wifiAdapter. showWifiList changes its contents in place, so the
     * adapter keeps the same list reference.
     */
    private List<JxshEntry> entries = new ArrayList<>();
    private BaseQuickAdapter<JxshEntry, BaseViewHolder> wifiAdapter;

    /**
     * SSID of the chosen row, and empty when nothing is chosen. Rows compare their own ssid
     * against it when drawn, so every row with an equal SSID shows the check mark.
     */
    private String selectedSsid = "";

    /**
     * Index into entries of the chosen row, or -1 when no row is chosen. The confirm click reads
     * entries at this index.
     */
    private int selectedPosition = -1;

    private TextView noDataView;
    private TextView confirmButton;
    private EditText passwordEdit;
    private TextView arrowView;
    /**
     * Security type delivered by onIconSelected. It stays -1 until an icon is picked.
     */
    private int securityType = -1;

    /**
     * The button is enabled only when all four hold: a non-empty selected SSID, a non-empty
     * password, a securityType of 0 or more, and a selected row. For example, after choosing a row
     * and typing "abc" with no icon picked, securityType is still -1, so the button stays
     * disabled.
     */
    private void updateConfirmEnabled() {
        String s = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(selectedSsid) && !TextUtils.isEmpty(s) && securityType > -1 && selectedPosition > -1) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    private RelativeLayout wifiLoadingLayout;

    private RecyclerView recyclerView;

    /**
     * Parent callback passed to newInstance. It may be null, so showEmpty checks it before use.
     */
    private Refreshable listener;

    public static SetNewWifiFragment newInstance(Refreshable listener) {
        SetNewWifiFragment fragment = new SetNewWifiFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The selection is cleared before the new list goes in, because old positions would point at
     * different rows. The loading layout is hidden in both outcomes, and the no-data view is shown
     * for a null or empty list.
     */
    @Override
    public void showWifiList(List<JxshEntry> entryList) {
        entries.clear();
        selectedPosition = -1;
        selectedSsid = "";
        updateConfirmEnabled();
        wifiLoadingLayout.setVisibility(View.GONE);
        if (entryList == null || entryList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            entries.addAll(entryList);
            wifiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.security_setting_wifi);
    }

    @Override
    protected void initTitleBar(View rootView) {
        super.initTitleBar(rootView);

        // The device must be non-null here, because its nickname is read a few lines below.
        device = getApp().getCurrentDevice();

        noDataView = (TextView) rootView.findViewById(R.id.tv_no_data);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_sure_setting);
        arrowView = (TextView) rootView.findViewById(R.id.tv_right_arrow);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_setting_wifi);

        wifiLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_get_wifi);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        rootView.findViewById(R.id.rl_selection_icon).setOnClickListener(this);
        rootView.findViewById(R.id.tv_refresh).setOnClickListener(this);
        rootView.findViewById(R.id.tv_get_wifi).setOnClickListener(this);
        passwordEdit.addTextChangedListener(this);
        confirmButton.setOnClickListener(this);


        TextView nameView = (TextView) rootView.findViewById(R.id.tv_selection_wifi);
        nameView.setText(getString(R.string.security_please_selection_wifi, device.nickname));

        // The adapter is built on entries itself, so changing that list and calling
        // notifyDataSetChanged is what updates the rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        (wifiAdapter = new BaseQuickAdapter<JxshEntry, BaseViewHolder>(R.layout.device_item_selection_wifi, entries) {
            @Override
            protected void m(BaseViewHolder helper, JxshEntry item) {
                helper.c(R.id.rl_root);

                TextView textView = (TextView) helper.j(R.id.tv_wifi_name);
                textView.setText(item.name);

                // Mark the currently selected network with a check icon
                if (!TextUtils.isEmpty(item.ssid) && item.ssid.equals(selectedSsid)) {
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_edu_checked, getContext().getTheme());
                    if (drawable != null) {
                        drawable.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 22), ScreenUtils.dp2px(getContext(), 22));
                        textView.setCompoundDrawables(null, null, drawable, null);
                    }
                } else {
                    textView.setCompoundDrawables(null, null, null, null);
                }

            }
        }).U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.rl_root:
                        // The bounds check ignores positions outside entries. All rows are then
                        // redrawn so the check mark moves from the old row to the new one.
                        if (position >= 0 && position < entries.size()) {
                            selectedPosition = position;
                            selectedSsid = entries.get(position).ssid;
                            updateConfirmEnabled();
                            wifiAdapter.notifyDataSetChanged();
                        }
                        return true;
                }
                return false;
            }
        });

        recyclerView.setAdapter(wifiAdapter);
    }

    @Override
    public void onIconSelected(int type) {
        this.securityType = type;

        updateConfirmEnabled();

        // The icon resource comes from SecurityIcons for the given type. The arrow text is cleared
        // so that only the 40 dp icon shows at the end of the row.
        int img = SecurityIcons.getSecurityIcon(type);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), img, getContext().getTheme());
        if (drawable != null) {
            drawable.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 40), ScreenUtils.dp2px(getContext(), 40));
            arrowView.setText("");
            arrowView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void showEmpty() {
        if (listener != null) {
            listener.refresh();
        }
        // The listener is refreshed first, then this fragment is popped so the previous screen
        // shows again.
        getFragmentManager().popBackStack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_frag_setting_wifi;
    }

    @Override
    public SetNewWifiPresenter getAction() {
        // The presenter created here is the one reached as action in onClick.
        return new JxshSearchPresenter(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rechecks the button after each edit, so clearing the password disables confirm again.
        updateConfirmEnabled();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                // Refresh and get-wifi both start the same search, and the results arrive through
                // showWifiList.
                action.searchWifi(device.did);
                break;
            case R.id.tv_sure_setting:
                // The confirm button is enabled only when selectedPosition is above -1.
                // showWifiList resets the index to -1 and disables the button at the same time, so
                // this index always points into the current list.
                JxshEntry entry = entries.get(selectedPosition);
                String password = passwordEdit.getText().toString();
                action.setWifi(device.did, entry, password, securityType);
                break;
            case R.id.rl_selection_icon:
                // Passes this fragment as the IconSelectionListener, so the chosen type comes back
                // through onIconSelected.
                addFragment(R.id.container, SelectionIconFragment.newInstance(this));
                break;
            case R.id.tv_get_wifi:
                action.searchWifi(device.did);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
