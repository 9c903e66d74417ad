/*
 * Screen that shows a switch and a checkable contact list for the current device's auto-Jt
 * setting, and saves both through AutoJtPresenter. The presenter's settings result arrives in
 * showAutoJtSet. That call sets the switch, turns the comma list into selectedTels, shows or hides
 * the list area and then requests contacts. showTelBooks fills telBooks, and the adapter ticks
 * each row whose number is in selectedTels. Ticks update both the row item and selectedTels.
 * Saving joins the ticked numbers into a comma string and sends it with the switch state. An empty
 * list turns the button into a link to the phone book screen, and returning from it reloads the
 * contacts.
 */
package com.lanlerio.aqsh.ui.fun.autoJt;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseStatusLayoutActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.TextView;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.ui.SwitchCompact;

@Router("auto_jt")
public class AutoJtSetActivity extends BaseStatusLayoutActivity<AutoJtPresenter> implements AutoJtView, View.OnClickListener, OnRefreshListener {

    private View statusLayout;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout refreshLayout;
    private TextView okButton;
    private android.widget.TextView statusText;
    private SwitchCompact switchCompat;
    private BaseQuickAdapter<TelBookX, BaseViewHolder> adapter;

    /**
     * Ticked numbers, matched by tel string so ticks survive reloading telBooks with new objects;
     * filled from the server list and changed by row checkboxes.
     */
    private List<String> selectedTels = new ArrayList<>();
    /**
     * Backing list handed to the adapter, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged.
     */
    private List<TelBookX> telBooks = new ArrayList<>();

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.app_auto_jt2);
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.empty_auto_jt;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_auto_jt;
    }

    @Override
    protected void initViews() {
        super.initViews();

        statusLayout = findViewById(R.id.status_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = findViewById(R.id.refresh_layout);
        okButton = findViewById(R.id.btn_ok);
        statusText = findViewById(R.id.tv_auto_jt_status);
        switchCompat = findViewById(R.id.switch_compat);
        okButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        // Saving runs 200 ms after a click on the switch via postDelayed; saveSelection reads
        // isChecked() at that time.
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCompat.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSelection();
                    }
                }, 200);
            }
        });
        // A checked switch shows the list (showStatus(false)). Because setChecked in showAutoJtSet
        // changes the state, this also fires for server-driven changes.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showStatus(!b);
            }
        });
        adapter = new BaseQuickAdapter<TelBookX, BaseViewHolder>(R.layout.item_auto_jt_set, telBooks) {
            @Override
            protected void convert(final BaseViewHolder helper, final TelBookX item) {
                // The old listener is removed before setChecked, so binding a recycled row does
                // not write its tick into the previous item or into selectedTels.
                helper.setOnCheckedChangeListener(R.id.cb_auto_jt, null);
                // The tick comes from selectedTels, not the item's own flag, so loaded settings
                // decide the initial state.
                if (selectedTels.contains(item.tel)) {
                    item.isChooseAutoJt = true;
                    helper.setChecked(R.id.cb_auto_jt, true);
                } else {
                    item.isChooseAutoJt = false;
                    helper.setChecked(R.id.cb_auto_jt, false);
                }
                helper.setOnCheckedChangeListener(R.id.cb_auto_jt, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // A tick is stored on the item and in selectedTels, so it is kept for
                        // the next bind and the next save.
                        item.isChooseAutoJt = b;
                        if (b) {
                            if (!selectedTels.contains(item.tel)) {
                                selectedTels.add(item.tel);
                            }
                        } else {
                            selectedTels.remove(item.tel);
                        }
                    }
                });
                helper.setText(R.id.tv_name, item.name)
                        .setText(R.id.tv_phone, item.tel);
                ImageView iconView = helper.getView(com.bytedance.R.id.icon);
                int path_type = item.path_type;
                // A non-zero path_type picks a built-in role icon at index path_type - 1, e.g. 1
                // gives index 0. Zero loads the contact image from the server.
                if (path_type != 0) {
                    iconView.setImageResource(AppHelper.getRoleIconRes(path_type - 1));
                } else {
                    // With an empty path the URL is null, so the role-other drawable is shown. The
                    // signature is id plus upload_time, or id alone when upload_time is null.
                    ImageLoader.getInstance().newBuilder(AutoJtSetActivity.this.getContext())
                            .setUrl(!TextUtils.isEmpty(item.path) ? ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), getApp().getCurrentDevice().did, item.path) : null)
                            .setSignature(item.id + (item.upload_time != null ? item.upload_time : ""))
                            .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                            .setErrorRes(R.drawable.phone_book_icon_role_other)
                            .setPlaceholder(R.drawable.phone_book_icon_role_other)
                            .into(iconView);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public AutoJtPresenter getAction() {
        return new AutoJtPresenter(this);
    }

    @Override
    public void showStatus(boolean status) {
        if (status) {
            statusLayout.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            if (telBooks.isEmpty()) {
                getManager().showEmpty();
            } else {
                getManager().showContent();
            }
            recyclerView.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            updateButtons(telBooks.isEmpty());
        }
    }

    @Override
    public boolean isAutoJtEnabled() {
        return canUseAutoJt(getApp().getCurrentDevice());
    }

    @Override
    public void showAutoJtSet(boolean disabled, String tels) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        switchCompat.setChecked(!disabled);
        // Selection is replaced, not merged; "111,222" gives two entries, and null or empty tels
        // leaves none.
        selectedTels.clear();
        if (!TextUtils.isEmpty(tels)) {
            try {
                String[] split = tels.split(",");
                for (int i = 0; i < split.length; i++) {
                    selectedTels.add(split[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showStatus(disabled);
        // Contacts are requested after every settings load, including pull-to-refresh, so the list
        // and the ticks are reloaded together.
        loadTelBooks();
    }

    @Override
    public void showTelBooks(List<TelBookX> telBookList) {
        telBooks.clear();
        if (telBookList != null) {
            telBooks.addAll(telBookList);
        }
        updateButtons(telBooks.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void loadTelBooks() {
        // mAction may not be set yet, so loading is skipped in that case.
        if (mAction != null) {
            Device device = getApp().getCurrentDevice();
            // The maximum number of contacts depends on the device model
            int max_num = 10;
            if (DeviceStatusUtils.isTbThree(device)) {
                max_num = 30;
            } else if (DeviceStatusUtils.isTbFour(device)) {
                max_num = 100;
            } else if (DeviceStatusUtils.isTbTwoOrModel(device)) {
                max_num = 15;
            }
            mAction.loadTelBooks(getApp().getCurrentDevice(), max_num);
        }
    }

    /**
     * The result decides which contact source the presenter uses: true for devices matching
     * isTbThreeOrFour or isTbFive.
     */
    private boolean canUseAutoJt(Device device) {
        return DeviceStatusUtils.isTbThreeOrFour(device) || isContactSupported(device);
    }

    private boolean isContactSupported(Device device) {
        return DeviceStatusUtils.isTbFive(device);
    }

    private void updateButtons(boolean empty) {
        // An empty list shows the empty layout and labels the button for opening the phone book;
        // otherwise it is a save button.
        if (empty) {
            okButton.setText(R.string.auto_jt_go_phonebook);
            getManager().showEmpty();
        } else {
            okButton.setText(R.string.save);
            getManager().showContent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request code used in onClick; contacts are reloaded whatever the result
        // code is.
        if (requestCode == 101) {
            loadTelBooks();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The same button either opens the phone book, when there is nothing to choose, or
                // saves the current selection.
                if (telBooks.isEmpty()) {
                    openForResult("SecurityGuard://device/phoneBook", 101);
                } else {
                    saveSelection();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (mAction != null) {
            mAction.loadAutoJtSet();
        }
    }

    /**
     * Only ticked entries in the current telBooks are joined, in list order. Ticked 111 and 333
     * give "111,333", and no ticks send null. A number in selectedTels that is missing from
     * telBooks is left out.
     */
    private void saveSelection() {
        if (mAction != null) {
            int autoJt = switchCompat.isChecked() ? 1 : 0;
            String jtTelStr = null;
            boolean first = true;
            for (int i = 0; i < telBooks.size(); i++) {
                TelBookX telBookX = telBooks.get(i);
                if (telBookX.isChooseAutoJt) {
                    if (first) {
                        jtTelStr = telBookX.tel;
                        first = false;
                    } else {
                        jtTelStr += "," + telBookX.tel;
                    }
                }
            }
            LogHelper.info("选中的电话：" + jtTelStr);
            mAction.saveAutoJtSet(autoJt, jtTelStr);
        }
    }
}
