/*
 * Runs the home screen's title bar. It shows the current device's head image and nickname, opens a
 * device picker, routes to the bind, device info and authorization pages, and keeps a badge with a
 * pending count. State comes from the application object and from event bus messages. Views are
 * looked up in onFinishInflate, but the subscription group only exists between attach and detach,
 * so network work asked for outside that window is skipped. refreshTitleBar is the shared redraw
 * path, reached at inflate, on device events, on pre-draw and after a device is picked.
 */
package com.lanlerio.common.wiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.events.DeviceListEvent;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.MsgView;
import com.lanlerio.securitysdk.response.FindUserDeviceInfoResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.ui.device.popup.DevicePopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeTitleBar extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener, Runnable, View.OnClickListener {
    private ImageView headImage;
    private TextView nameText;
    private TextView deviceInfoText;
    private TextView titleText;
    private ImageButton addButton;
    /**
     * Created anew on every attach and unsubscribed on detach; while it is null, downloadHeadImage
     * does nothing and onAddClick goes straight to the bind page.
     */
    private CompositeSubscription subscriptions;
    /**
     * Host fragment, used only to show and close the loading dialog in onAddClick; set through
     * setmView.
     */
    private BaseFragment mView;
    private MsgView authorCountView;
    /**
     * Badge counts taken from UserDeviceListEvent messages; their sum is the number shown.
     */
    private int guardCount;
    private int bindCount;

    private View authorLayout;

    public HomeTitleBar(Context context) {
        this(context, null);
    }

    /**
     * Returns null when the application context is not an AQSHApplication; callers that check for
     * null then do nothing.
     */
    private AQSHApplication getApp() {
        Context ctx = getContext().getApplicationContext();
        if (ctx instanceof AQSHApplication) {
            return (AQSHApplication) ctx;
        }
        return null;
    }

    /**
     * Fetches babyinfo's head image on the io scheduler and handles the result on the main thread.
     */
    private void downloadHeadImage(final BabyInfo babyinfo, final ImageView imageView) {
        if (subscriptions == null) {
            return;
        }
        subscriptions.add(ApiClient.downloadBody(babyinfo.getDid(), babyinfo.path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ResponseBody>() {
                    @Override
                    public void onNext(final ResponseBody responseBody) {
                        // Each download goes to a new file in a per-device folder under the app's
                        // head image directory, named by the current time in milliseconds.
                        String msg = StorageUtils.getAppDirectory(getContext(), "DEVICE_HEADIMG_DIR_KEY") + "/" + babyinfo.getDid() + "/" + System.currentTimeMillis();
                        try {
                            // Only after the bytes are written does the record get the local path,
                            // show it and save it, so refreshHeadImage finds the file next time; a
                            // failed write changes nothing.
                            if (StorageUtils.writeBytesToFile(responseBody.bytes(), msg)) {
                                LogHelper.print("-----------下载图片成功------------");
                                babyinfo.local = msg;
                                loadHeadImage(msg, imageView);
                                new BabyInfoDao().save(babyinfo);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogHelper.print("---------下载失败--------" + e.getMessage());
                            // Rethrows as unchecked because onNext cannot throw a checked
                            // IOException.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        imageView.setImageResource(R.drawable.icon_device);
                        // An error whose text holds 404 Not Found is saved as the not_in_server
                        // marker, so refreshHeadImage stops asking the server; any other error
                        // leaves local as it was and the next refresh tries again.
                        if (e.toString().contains("404 Not Found")) {
                            babyinfo.local = "not_in_server";
                            new BabyInfoDao().save(babyinfo);
                        }
                    }
                }));
    }

    /**
     * Nothing changes when the app, the head view or the current device's baby info is missing.
     */
    private void refreshHeadImage() {
        AQSHApplication app = getApp();
        if (app == null || headImage == null) {
            return;
        }
        BabyInfo babyinfo = app.getBabyInfoByDid(app.getCurrentDevice().did);
        if (babyinfo == null) {
            return;
        }

        // A local value is used only when it is the not_in_server marker or names a file that
        // still exists; a path whose file is gone falls through to a new download.
        if (!TextUtils.isEmpty(babyinfo.local) && ("not_in_server".equals(babyinfo.local) || new File(babyinfo.local).exists())) {
            loadHeadImage(babyinfo.local, headImage);
        } else {
            // A download needs both the server path and the device id; without either the default
            // head image is shown.
            if (!TextUtils.isEmpty(babyinfo.path) && !TextUtils.isEmpty(babyinfo.getDid())) {
                LogHelper.info("babyinfo.local=" + null);
                downloadHeadImage(babyinfo, headImage);
            } else {
                headImage.setImageResource(R.drawable.ic_default_headimg);
            }
        }
    }

    private void loadHeadImage(String path, ImageView imageView) {
        GlideImageLoader.loadImage(getContext(), path, imageView, null, R.drawable.ic_default_headimg,
                R.drawable.ic_default_headimg);
    }

    private void onHeadClick() {
        showDeviceMenu();
    }

    /**
     * Redraws the head image and the current device's nickname. The down arrow after the name is
     * set only when the app has more than one device, and the name may then take 7 ems instead of
     * 6.
     */
    private void refreshTitleBar() {
        refreshHeadImage();
        if (getApp() != null && nameText != null) {
            nameText.setText(getApp().getCurrentDevice().nickname);
            Drawable imaga = ResourcesCompat.getDrawable(getResources(), R.drawable.title_bar_icon_dowm, getContext().getTheme());
            if (imaga != null && getApp().getDevices().size() > 1) {
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // minimum size; without this the arrow has empty bounds.
                imaga.setBounds(0, 0, imaga.getMinimumWidth(), imaga.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, imaga, null);
                nameText.setCompoundDrawablePadding(ScreenUtils.dpToPx(getContext(), 5.0F));
                nameText.setMaxEms(7);
            } else {
                nameText.setMaxEms(6);
            }

        }
    }

    public HomeTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public ImageButton getAddView() {
        return addButton;
    }


    public TextView getDeviceInfo() {
        return deviceInfoText;
    }


    public TextView getTitle() {
        return titleText;
    }


    @Override
    public void run() {


    }

    @Override
    public void onClick(View v) {
        // Head image and nickname both open the device menu; the two info buttons open fixed
        // router paths.
        switch (v.getId()) {
            case R.id.home_title_bar_head_img:
            case R.id.home_title_bar_tv_name:
                onHeadClick();
                break;
            case R.id.home_title_bar_btn_add:
                onAddClick();
                break;
            case R.id.home_title_bar_btn_device_info:
                Routers.open(getContext(), "SecurityGuard://device/babyInfo");
                break;
            case R.id.home_title_bar_btn_author:
                Routers.open(getContext(), "SecurityGuard://author/device");
                break;

        }
    }

    /**
     * True while the request in onAddClick runs, so further taps are ignored until onNext or
     * onError clears it.
     */
    private boolean loading;

    /**
     * Chooses between the authorization page and the bind page by asking the server for the
     * current user's device entries.
     */
    public void onAddClick() {
        if (mView == null || subscriptions == null) {
            Routers.open(getContext(), "SecurityGuard://device/bind");
            return;
        }
        if (loading) {
            LogHelper.info("正在等待请求结果");
            return;
        }
        loading = true;
        mView.showLoadingDialog();
        // The current user is read at once on the calling thread when Observable.just is built;
        // only the request and the filtering run on the io scheduler.
        subscriptions.add(Observable.just(AQSHApplication.getInstance().getCurrentUser())
                .flatMap(new Func1<User, Observable<FindUserDeviceInfoResponse>>() {
                    @Override
                    public Observable<FindUserDeviceInfoResponse> call(User user) {
                        return ApiClient.getDeviceInfoByUser(user.userId, user.loginname, 2);
                    }
                })
                .map(new Func1<FindUserDeviceInfoResponse, List<UserDeviceInfo>>() {
                    @Override
                    public List<UserDeviceInfo> call(FindUserDeviceInfoResponse responseResult) {
                        List<UserDeviceInfo> result = new ArrayList<>();
                        // Keeps entries with status 1, and only when the response status is 1 and
                        // data is not null; any other response gives an empty list. For example,
                        // entries with statuses 1, 0 and 1 give a list of two.
                        if (responseResult.status == 1 && responseResult.data != null) {
                            for (final UserDeviceInfo userDeviceInfo :
                                    responseResult.data) {
                                if (userDeviceInfo.status == 1) {
                                    result.add(userDeviceInfo);
                                }
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserDeviceInfo>>() {

                    @Override
                    public void onNext(List<UserDeviceInfo> userDeviceInfos) {
                        super.onNext(userDeviceInfos);
                        // Both outcomes close the dialog and clear loading before routing, so a
                        // later tap can start a new request.
                        mView.closeDialog();
                        loading = false;
                        // A non-empty list reports its size under position 2 and opens the
                        // authorization page; an empty list or a failure opens bind and reports 0.
                        if (userDeviceInfos != null && userDeviceInfos.size() > 0) {
                            LogHelper.info("等待被授权数量：" + userDeviceInfos.size());
                            UserDeviceListEvent.sendPositionCount(2, userDeviceInfos.size());
                            Routers.open(getContext(), "SecurityGuard://author/device");
                        } else {
                            Routers.open(getContext(), "SecurityGuard://device/bind");
                            UserDeviceListEvent.sendPositionCount(2, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.closeDialog();
                        loading = false;
                        Routers.open(getContext(), "SecurityGuard://device/bind");
                        UserDeviceListEvent.sendPositionCount(2, 0);
                    }
                }));
    }

    /**
     * A group left from an earlier attach is replaced, because an unsubscribed
     * CompositeSubscription also unsubscribes anything added to it afterwards.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            //父页面重新调用的时候，之前订阅的被解除引用的关闭掉
            subscriptions.unsubscribe();
        }
        //重新绑定
        subscriptions = new CompositeSubscription();

        // Device action events with code 101, and device list events with code 102 or 103, redraw
        // the title bar on the main thread.
        subscriptions.add(EventBus.getInstance().ofType(DeviceActionEvent.class)
                .filter(new Func1<DeviceActionEvent, Boolean>() {
                    @Override
                    public Boolean call(DeviceActionEvent deviceActionEvent) {
                        return deviceActionEvent.code == 101;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceActionEvent>() {
                    @Override
                    public void onNext(DeviceActionEvent deviceActionEvent) {
                        super.onNext(deviceActionEvent);
                        refreshTitleBar();
                    }
                }));

        subscriptions.add(EventBus.getInstance().ofType(DeviceListEvent.class)
                .filter(new Func1<DeviceListEvent, Boolean>() {
                    @Override
                    public Boolean call(DeviceListEvent deviceListEvent) {
                        return deviceListEvent.code == 103 || deviceListEvent.code == 102;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceListEvent>() {
                    @Override
                    public void onNext(DeviceListEvent deviceListEvent) {
                        super.onNext(deviceListEvent);
                        refreshTitleBar();
                    }
                }));
        subscriptions.add(EventBus.getInstance().ofType(UserDeviceListEvent.class)
                .filter(userDeviceListEvent -> userDeviceListEvent.code == 101)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserDeviceListEvent>() {
                    @Override
                    public void onNext(UserDeviceListEvent ge) {
                        super.onNext(ge);
                        // Position 1 replaces the guard count, 2 replaces the bind count, 3 lowers
                        // the guard count by one, and any other position changes nothing. For
                        // example, guard 2 and bind 1 show 3, then a position 3 event shows 2; a
                        // sum of 0 or less hides the badge layout.
                        if (ge.position == 1) {
                            guardCount = ge.count;
                        } else if (ge.position == 2) {
                            bindCount = ge.count;
                        } else if (ge.position == 3) {
                            guardCount--;
                        }
                        int i = guardCount + bindCount;
                        if (i > 0) {
                            authorCountView.setText(String.valueOf(i));
                            authorLayout.setVisibility(VISIBLE);
                        } else {
                            authorLayout.setVisibility(GONE);
                        }
                    }
                }));
    }

    /**
     * Unsubscribing the group stops every event and request callback from reaching the detached
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (headImage != null)
            headImage.getViewTreeObserver().removeOnPreDrawListener(this);
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * The layout must contain every id looked up here. The first refreshTitleBar runs while
     * subscriptions may still be null, so a head image that needs downloading waits for a later
     * refresh.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headImage = findViewById(R.id.home_title_bar_head_img);
        nameText = findViewById(R.id.home_title_bar_tv_name);
        deviceInfoText = findViewById(R.id.home_title_bar_btn_device_info);
        titleText = findViewById(R.id.tv_title_home_title);
        addButton = findViewById(R.id.home_title_bar_btn_add);
        authorCountView = findViewById(R.id.msg_author_count);
        authorLayout = findViewById(R.id.rl_author);

        headImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deviceInfoText.setOnClickListener(this);
        findViewById(R.id.home_title_bar_btn_author).setOnClickListener(this);

        refreshTitleBar();
    }

    /**
     * Without this fragment, onAddClick skips the server query and always opens the bind page.
     */
    public void setmView(BaseFragment mView) {
        this.mView = mView;
    }

    /**
     * Returning true lets the pending draw go ahead after the refresh.
     */
    @Override
    public boolean onPreDraw() {
        refreshTitleBar();
        return true;
    }

    /**
     * Choosing a device in the popup makes it current and redraws the title bar.
     */
    public void showDeviceMenu() {
        if (getApp() == null || headImage == null) {
            return;
        }

        int[] location = new int[2];
        headImage.getLocationInWindow(location);
        // The popup's top-left corner is the head image's window position shifted left by
        // dipToPixels(8), placed at the image's bottom edge plus dipToPixels(6) minus
        // dipToPixels(8). For example, with the image at (40, 100), height 120, and those calls
        // giving 24 and 18, the popup goes to (16, 214).
        DevicePopup.create(getContext(), getApp().getDevices(), getApp().getCurrentDevice(),
                new DevicePopup.SelectListener() {
                    @Override
                    public void onDeviceSelected(Device device) {
                        getApp().setCurrentDevice(device);
                        refreshTitleBar();
                    }

                    @Override
                    public AQSHApplication getApp() {
                        return HomeTitleBar.this.getApp();
                    }
                }).showAtLocation(getRootView(), Gravity.START | Gravity.TOP, location[0] - ScreenUtils.dipToPixels(getContext(), 8),
                location[1] + headImage.getHeight() + ScreenUtils.dipToPixels(getContext(), 6) - ScreenUtils.dipToPixels(getContext(), 8));
    }

}
