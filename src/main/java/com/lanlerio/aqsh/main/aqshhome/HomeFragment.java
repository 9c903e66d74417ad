/*
 * Lazily shown home tab holding a bottom advertisement fragment, an author entry and a night-mode
 * icon, driven by DeviceHomePresenter through the HomeOverlayView callbacks. Each time it becomes
 * visible it asks the presenter for the alarm badge and re-checks night mode. The icon is hidden,
 * and when the current time is inside the device's YJ_TIME range and YJ is enabled, the presenter
 * is asked for the device phone. Only showCount makes the icon visible again. Tapping the icon
 * opens or reopens a NightModeDialog with the text last passed to showStatusText.
 */
package com.lanlerio.aqsh.main.aqshhome;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bytedance.R;
import com.lanlerio.aqsh.activity.nightmode.TimeRangeFormatter;
import com.lanlerio.aqsh.fragment.TaskBottomAdvFragment;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.NightModeDialog;
import com.lanlerio.library.ui.widget.MsgView;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

public class HomeFragment extends BaseLazyFragment<DeviceHomePresenter> implements HomeOverlayView, View.OnClickListener {
    ViewGroup contentContainer;
    MsgView   msgView;
    View      authorCard;

    private String cachedDeviceModel;

    public String deviceModel;

    /**
     * Created on the first icon tap and kept, so later taps call showWithPhone on the same
     * instance.
     */
    private NightModeDialog nightModeHelper;
    private TaskBottomAdvFragment advFragment;
    ImageView nightModeIcon;

    private void toggleNightMode() {
        if(nightModeHelper == null){
            nightModeHelper = new NightModeDialog();
            nightModeHelper.showDialog(getContext(), nightModeIcon, deviceModel);
        } else{
            nightModeHelper.showWithPhone(deviceModel);
        }
    }

    /**
     * Views are looked up here, so refreshNightMode and showCount depend on this having run before
     * they touch nightModeIcon.
     */
    @Override
    protected void initTitleBar(View root) {
        super.initTitleBar(root);
        contentContainer = root.findViewById(R.id.content);
        msgView = root.findViewById(com.lanlerio.dawoodwatches.R.id.tv_msg);
        authorCard = root.findViewById(com.lanlerio.dawoodwatches.R.id.author_cv);
        nightModeIcon = root.findViewById(com.lanlerio.dawoodwatches.R.id.night_mode_iv);
        root.findViewById(com.lanlerio.dawoodwatches.R.id.night_mode_iv).setOnClickListener(this);
        root.findViewById(com.lanlerio.dawoodwatches.R.id.acuthor_image_btn).setOnClickListener(this);

        if(statusBarView != null){
            statusBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void showStatusText(String statusText) {
        // Stored as deviceModel, which toggleNightMode hands to the dialog; until this is called
        // it is null.
        deviceModel = statusText;
    }

    @Override
    public void dispatchVisible() {
        super.dispatchVisible();
        action.loadNewAlarmBadge();

        refreshNightMode();
    }

    @Override
    public DeviceHomePresenter getAction() {
        return new DeviceHomePresenter(this);
    }

    public void refreshNightMode(){
        String timeRange = TimeRangeFormatter.formatTimeRange(getApp().getCurrentDevice().YJ_TIME);
        boolean inTimeRange = DateUtils2.isInTimeRange(timeRange);
        if(!inTimeRange){
            nightModeIcon.setVisibility(View.GONE);
        } else{
            nightModeIcon.setVisibility(View.GONE);
            if (DeviceStatusUtils.isYjEnabled(getApp().getCurrentDevice())) {
                // With no presenter the phone lookup is skipped and only logged, leaving the icon
                // hidden.
                if(action != null){
                    action.loadDevicePhone();
                } else{
                    LogHelper.info("夜间模式查询电话时 action为null");
                }
            } else{
                nightModeIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.lanlerio.dawoodwatches.R.id.night_mode_iv:
                toggleNightMode();
                break;
            case com.lanlerio.dawoodwatches.R.id.acuthor_image_btn:
                open("SecurityGuard://author/device");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cachedDeviceModel = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cachedDeviceModel", cachedDeviceModel);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field outlives view recreation, so the ad fragment is added only once per fragment
        // instance even if onViewCreated runs again.
        if(advFragment == null){
            addFragmentAnimated(com.lanlerio.dawoodwatches.R.id.adv_content, (advFragment = TaskBottomAdvFragment.newInstance(2)), false);
            LogHelper.info("advertisementFragment=" + advFragment);
        }

        final View adContent = view.findViewById(com.lanlerio.dawoodwatches.R.id.adv_content);
        // Height is set to 0.433 of the laid-out width, e.g. 1080 px wide gives (int) 467.64 = 467
        // px. The listener removes itself after the first pass because setLayoutParams triggers
        // another layout. Below Jelly Bean only the older removal method exists.
        adContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = adContent.getLayoutParams();
                params.height = (int) (adContent.getWidth() * 0.433f);
                adContent.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    adContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    adContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void setProgress(float s) {
        // The value passed to setProgress is stored under MEMBER_PER_PRICE, not shown in the view.
        PreferenceStore.getInstance(getContext()).putFloat2("MEMBER_PER_PRICE", s);
    }

    @Override
    public void showTitle(String title) {
        cachedDeviceModel = title;
    }

    @Override
    public void showCount(int count) {
        // Only a count of exactly 1 shows the icon, and only while the current time is inside the
        // device's YJ_TIME range; any other count hides it.
        if(count == 1){
            String timeRange = TimeRangeFormatter.formatTimeRange(getApp().getCurrentDevice().YJ_TIME);
            boolean inTimeRange = DateUtils2.isInTimeRange(timeRange);
            if(inTimeRange){
                nightModeIcon.setVisibility(View.VISIBLE);
            } else{
                nightModeIcon.setVisibility(View.GONE);
            }
        } else{
            nightModeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return com.lanlerio.dawoodwatches.R.layout.frag_home;
    }
}
