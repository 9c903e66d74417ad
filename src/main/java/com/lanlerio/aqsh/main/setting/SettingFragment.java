/*
 * Shows device settings inside a tab. It binds a swipe-refresh RecyclerView and a user header,
 * then lets DeviceSettingPresenter drive the list through the SettingView methods. initTitleBar
 * finds the views and fills the header from the current user, and getSwipeToLoadLayout and
 * getRecyclerView return null until it has run. onViewCreated starts the presenter with onCreate.
 * Tapping the header opens the personal account route.
 */
package com.lanlerio.aqsh.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.ui.fun.deviceset.DeviceSettingPresenter;
import com.lanlerio.aqsh.ui.fun.deviceset.SettingView;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.CircleImageView;
import com.lanlerio.util.log.LogHelper;

public class SettingFragment extends BaseFragment<DeviceSettingPresenter> implements SettingView {

    RecyclerView recyclerView;
    SwipeToLoadLayout swipeLayout;
    private LinearLayout userInfoLayout;
    private CircleImageView headerImage;
    private TextView userNameText;

    @Override
    public String getTitleText() {
        return getString(R.string.setting);
    }

    private void openPersonalAccount(View v) {
        Routers.open(getContext(), "SecurityGuard://account/personal");
    }

    private void loadUserInfo() {
        User user = getApp().getCurrentUser();
        // With no current user, the name and avatar keep their layout defaults; when a user
        // exists, the shown name is its guardian value.
        if (user != null) {
            userNameText.setText(getApp().getCurrentUser().getGuardian());
            AppHelper.loadUserAvatar(getContext(), user, headerImage, getApp().getCurrentDevice(), false);
        }
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        recyclerView = view.findViewById(R.id.swipe_target);
        swipeLayout = view.findViewById(R.id.refresh);

        userInfoLayout = view.findViewById(R.id.ll_user_info);
        headerImage = view.findViewById(R.id.iv_header);
        userNameText = view.findViewById(R.id.tv_user_name);
        userInfoLayout.setOnClickListener(v-> openPersonalAccount(v));

        loadUserInfo();

    }

    @Override
    public DeviceSettingPresenter getAction() {
        return new DeviceSettingPresenter(this);
    }


    @Override
    public SwipeToLoadLayout getSwipeToLoadLayout() {
        return swipeLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onViewCreated(View viewRoot, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(viewRoot, savedInstanceState);
        // Starts the presenter after the base class has set up the view, so action must already be
        // assigned here.
        action.onCreate();
    }

    @Override
    public void resetDeviceInfo(Callback2 callback) {
        LogHelper.info("重置设备信息");
        // A reset is handed to the presenter as a device reload, which reports back through
        // callback.
        action.reloadDevices(callback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * The tab stands in for its host activity as the SettingView, so these two act on the host.
     */
    @Override
    public Intent getIntent() {
        // getActivity() returns null once the fragment is detached, so this method and finish()
        // throw NullPointerException if called then.
        return getActivity().getIntent();
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

}
