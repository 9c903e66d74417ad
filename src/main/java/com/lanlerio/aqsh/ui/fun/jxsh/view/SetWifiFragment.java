/*
 * Shows the Wi-Fi entries already saved for the current device in a pull-to-refresh list, and lets
 * the user edit or delete one. A row's more button records selectedPosition and opens a bottom
 * popup. onShown wires the popup's buttons, and onClick routes them either to EditWifiFragment,
 * which reports back through onWifiSaved, or to the presenter's deleteWifi, whose result arrives
 * in showWifi. View creation and each refresh ask the presenter to load, and showWifiList replaces
 * the list contents. The later handlers all read the same selectedPosition, so a row tap must set
 * it first.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.popup.CommonPopup;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshFragment;
import com.lanlerio.aqsh.ui.fun.jxsh.action.JxshListPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.Refreshable;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetWifiPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetWifiView;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.WifiSaveListener;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.SecurityIcons;
import com.lanlerio.aqsh.utils.SpaceItemDecoration;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class SetWifiFragment extends BaseRefreshFragment<SetWifiPresenter> implements SetWifiView, CommonPopup.OnShownListener, View.OnClickListener, WifiSaveListener {

    /**
     * Backing list handed to the adapter. showWifiList changes it in place.
     */
    private List<JxshEntry> wifiList = new ArrayList<>();

    private Refreshable listener;
    /**
     * Kept so that a second tap while the popup is showing is ignored, and so the popup can be
     * dismissed after a choice.
     */
    private CommonPopup popupWindow;

    /**
     * Row whose popup was opened last, or -1 before the first more tap. onClick and onWifiSaved
     * index wifiList with it.
     */
    private int selectedPosition = -1;

    // Measures the view without constraints so its height can size the popup
    private void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public static SetWifiFragment newInstance(Refreshable listener) {
        SetWifiFragment fragment = new SetWifiFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The layout is inflated here only to measure it. The popup builds its own content from the
     * same layout id, and the measured height becomes the popup's height.
     */
    private void showEditPopup(String name) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.device_item_wifi_edit, null);
        measureView(rootView);
        popupWindow = new CommonPopup.Builder(getActivity())
                .setTitle(name)
                .setContentLayout(R.layout.device_item_wifi_edit)
                .setSize(-1, rootView.getMeasuredHeight())
                .setBackgroundAlpha(0.5f)
                .setAnimationStyle(R.style.DialogAnimation)
                .setOnShowListener(this)
                .build();
        // The popup is anchored at the bottom of the activity's content view.
        popupWindow.showAtLocation((View) getActivity()
                        .findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void showWifiList(List<JxshEntry> entryList) {
        wifiList.clear();
        // A null list is treated as empty, so the rows are cleared.
        if (entryList != null) wifiList.addAll(entryList);
        notifyListChanged();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.security_setted_wifi);
    }

    @Override
    public void onReVisible() {
        super.onReVisible();
        // Redraws all rows when the screen shows again. The adapter field belongs to the base
        // class and can be null, hence the check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        BaseQuickAdapter<JxshEntry, BaseViewHolder> adapter = new BaseQuickAdapter<JxshEntry, BaseViewHolder>(R.layout.device_item_set_wifi, wifiList) {
            @Override
            protected void m(BaseViewHolder helper, JxshEntry item) {
                helper.c(R.id.iv_more);
                helper.x(R.id.tv_name, item.nick_name);
                TextView textView = (TextView) helper.j(R.id.tv_wifi_name);
                textView.setText(item.wifi);
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_security_wifi, getContext().getTheme());
               if (drawable != null) {
                   drawable.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 16), ScreenUtils.dp2px(getContext(), 13));
                   textView.setCompoundDrawables(drawable, null, null, null);
               }
                helper.q(R.id.iv_icon, SecurityIcons.getSecurityIcon(item.iconPosition));
            }
        };

        adapter.k(getRecyclerView());
        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_more:
                        // Out-of-range positions are ignored. Otherwise the row is remembered and
                        // the popup opens titled with its nickname.
                        if (position >= 0 && position < wifiList.size()) {
                            selectedPosition = position;
                            showEditPopup(wifiList.get(position).nick_name);
                        }
                        return true;
                }
                return false;
            }
        });
        return adapter;
    }

    @Override
    public void showWifi(JxshEntry entry) {
        // Removes the returned entry and redraws the list, then tells the parent listener to
        // refresh.
        wifiList.remove(entry);
        notifyListChanged();

        if (listener != null) {
            listener.refresh();
        }
    }

    @Override
    public void onWifiSaved(int iconPosition, String nickName) {

        // Updates the row at selectedPosition in place. This relies on the index not having
        // changed since the popup was opened.
        wifiList.get(selectedPosition).iconPosition = iconPosition;
        wifiList.get(selectedPosition).nick_name = nickName;

        adapter.notifyItemChanged(selectedPosition);
    }

    @Override
    public SetWifiPresenter getAction() {
        return new JxshListPresenter(this);
    }

    @Override
    public void onShown(View view, int i, int i1) {
        // The three popup buttons are wired each time the popup is shown.
        view.findViewById(R.id.tv_cause_1).setOnClickListener(this);
        view.findViewById(R.id.tv_cause_2).setOnClickListener(this);
        view.findViewById(R.id.tv_cause_3).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any of the three buttons dismisses the popup, and tv_cause_3 does nothing more.
        if (id == R.id.tv_cause_3 || id == R.id.tv_cause_2 || id == R.id.tv_cause_1) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            if (id == R.id.tv_cause_2) {
                // Deletion goes through the presenter, and the row is removed only when showWifi
                // is called.
                action.deleteWifi(wifiList.get(selectedPosition));
            } else if (id == R.id.tv_cause_1) {
                // Passes this fragment as the WifiSaveListener, so edits come back through
                // onWifiSaved.
                addFragment(R.id.container, EditWifiFragment.newInstance(this, wifiList.get(selectedPosition)));
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Each pull to refresh reloads the entries for whichever device is current at that moment.
        action.loadWifiList(getApp().getCurrentDevice());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getRefreshLayout().setLoadMoreEnabled(false);
        getRefreshLayout().setRefreshEnabled(true);
        getRecyclerView().addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(getContext(), 12), RecyclerView.VERTICAL));

        // The stored entries show before the first load is asked for.
        action.refreshWifiList(getApp().getCurrentDevice());
        action.loadWifiList(getApp().getCurrentDevice());
    }
}
