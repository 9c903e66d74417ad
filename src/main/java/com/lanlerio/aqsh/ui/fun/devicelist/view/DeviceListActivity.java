/*
 * Shows the user's device list screen, reached through the "device/list" route. initViews binds
 * the list, the title buttons and the add, nickname and add-or-edit rows. onCreate then restyles
 * the right title button as an edit control and wires the add-device row. getAction builds a
 * DeviceListPresenter around this activity, and the public getters hand it the bound views. Back
 * presses go to the presenter first, so an active edit mode is closed before the screen is.
 */
package com.lanlerio.aqsh.ui.fun.devicelist.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.devicelist.presenter.DeviceListPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router("device/list")
public class DeviceListActivity extends BaseActivity<DeviceListPresenter> {

    public View getBackButtonView() {
        return mBtnBack;
    }

    RecyclerView recyclerView;
    Button titleRightButton;
    Button titleLeftButton;
    View addDeviceLayout;

    public Button getTitleLeftButton() {
        return titleLeftButton;
    }

    View editNicknameLayout;
    View addOrEditLayout;

    public Button getTitleRightButton() {
        return titleRightButton;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public DeviceListPresenter getAction() {
        return new DeviceListPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleRightButton = (Button) findViewById(R.id.title_right_btn);
        titleLeftButton = (Button) findViewById(R.id.title_left_btn);
        addDeviceLayout = findViewById(R.id.ll_add_device);
        editNicknameLayout = findViewById(R.id.ll_edit_nickname);
        addOrEditLayout = findViewById(R.id.ll_add_or_edit);

        // Sets the application-wide static flag every time the views are bound.
        AQSHApplication.loggingOut = true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // When exitEditMode returns true, the press was used up leaving edit mode, so the activity
        // only finishes when it returns false.
        if (!mAction.exitEditMode()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.device_list);

        // This is null-checked, but addDeviceLayout below is not, so initViews must already have
        // bound that row by the end of super.onCreate.
        if (titleRightButton != null) {
            titleRightButton.setBackgroundResource(R.color.trans);
            titleRightButton.setText(R.string.edit1);
            titleRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            titleRightButton.setAllCaps(false);
            titleRightButton.setVisibility(View.VISIBLE);
        }

        // Tapping the add-device row opens the device/bind route through the custom URI scheme.
        addDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("SecurityGuard://device/bind");
            }
        });
    }

    public View getAddOrEditLayout() {
        return addOrEditLayout;
    }

    public View getEditNicknameLayout() {
        return editNicknameLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_device_list;
    }
}
