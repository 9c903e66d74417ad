/*
 * Lists the phone-book entries of the app's current device. getAction picks the presenter per
 * device type: TbThreeOrFour and TbFive devices get PhoneBookListPresenter, and any other device
 * gets PhoneBookPresenter. initViews finds the views and computes the entry limit shown in the
 * first tip. onCreate then hands the list, the refresh layout and that limit to the presenter
 * through mAction.showItems.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseStatusLayoutActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

@Router("device/phoneBook")
public class PhoneBookActivity extends BaseStatusLayoutActivity<PhoneBookListCallback> implements PhoneBookPageView {

    private RecyclerView recyclerView;
    private SwipeToLoadLayout refreshLayout;
    private View okButton;
    private TextView tipText1;


    private boolean isPhoneBookSupported(Device device) {
        return DeviceStatusUtils.isTbFive(device);
    }

    /**
     * True for TbThree/Four devices and also for TbFive, so every device that isPhoneBookSupported
     * accepts also counts as limited.
     */
    private boolean isLimitedPhoneBook(Device device) {
        return DeviceStatusUtils.isTbThreeOrFour(device) || isPhoneBookSupported(device);
    }

    @Override
    public View getContentView() {
        return okButton;
    }

    private int maxPhoneBookCount;

    @Override
    protected void initViews() {
        super.initViews();
        // The same limit is formatted into tv_tip1 and later passed to showItems, so it must be
        // set before onCreate reaches that call.
        maxPhoneBookCount = AppHelper.getRefreshInterval(getApp().getCurrentDevice());
        tipText1 = findViewById(R.id.tv_tip1);
        TextView tip = findViewById(R.id.tv_tip);
        // Both tip views are null-checked, so a layout without them still loads.
        if (tipText1 != null) {
            tipText1.setText(getString(R.string.phone_book_tip1_format, maxPhoneBookCount));
        }
        if (tip != null) {
            tip.setText(R.string.phone_book_tip);
        }
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);


        okButton = findViewById(R.id.btn_ok);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.phone_book);
        // Needs recyclerView, refreshLayout and maxPhoneBookCount to be set by initViews already;
        // otherwise null views and a zero limit reach the presenter.
        mAction.showItems(recyclerView, refreshLayout, maxPhoneBookCount);
    }

    @Override
    public PhoneBookListCallback getAction() {
        if (isLimitedPhoneBook(getApp().getCurrentDevice())) {
            return new PhoneBookListPresenter(this);
        }
        return new PhoneBookPresenter(this);
    }

    @Override
    public int getIndexOf(String iconPath) {
        // 角色
        return R.drawable.phone_book_icon_role_other;
    }


    @Override
    public int getLayoutId() {
        return R.layout.act_phone_book;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.empty_phone_book;
    }

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }
}
