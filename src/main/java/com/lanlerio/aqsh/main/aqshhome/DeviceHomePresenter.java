/*
 * Drives the device home screen. It picks a per-model function grid, inflates it into the view's
 * content container, and wires each tile to an activity or router path according to the current
 * device's capability checks. It also keeps badges and status text up to date from server and
 * local-database queries. All work runs through keyed subscriptions: network calls run on the io
 * scheduler, and results return on the Android main thread before touching views. onCreateView
 * subscribes to device-change and member-change events, onResume rebuilds the layout and starts
 * the unread-message count, and onPause cancels that count. The loaders only update badges through
 * chatButton, alarmInformationButton and frequencyText, which are set during inflation, so
 * inflation must come first.
 */
package com.lanlerio.aqsh.main.aqshhome;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.router.Routers;
import com.galtenix.ui.widget.MarkButton;
import com.lanlerio.aqsh.activity.SafeZoneActivity;
import com.lanlerio.aqsh.activity.WebViewActivity;
import com.lanlerio.aqsh.alarm.alarmClock.AlarmClockActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.callback2.ListCallback;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.advertise.MemberDao;
import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.entity.AlarmInfo;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePhone;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.events.DeviceListEvent;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.aqsh.map.GoogleMapActivity;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.msgCenter.msgList.MessageCenterActivity;
import com.lanlerio.aqsh.sos.SOSActivity;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.PromptDialogBuilder;
import com.lanlerio.aqsh.ui.fun.chat.ChatActivity;
import com.lanlerio.aqsh.ui.fun.course_new.activity.NewCourseActivity;
import com.lanlerio.aqsh.ui.fun.deviceset.SettingActivity;
import com.lanlerio.aqsh.ui.fun.editdeviceinfo.activity.EditDeviceInfoActivity;
import com.lanlerio.aqsh.ui.fun.family.FamilyMemberActivity;
import com.lanlerio.aqsh.ui.fun.findwatch.view.LookForWatchActivity;
import com.lanlerio.aqsh.ui.fun.health.NewHealthActivity;
import com.lanlerio.aqsh.ui.fun.loveheart.LoveHeartActivity;
import com.lanlerio.aqsh.ui.fun.monitor.MonitorActivity;
import com.lanlerio.aqsh.ui.fun.photowall.view.impl.PhotoWallActivity;
import com.lanlerio.aqsh.ui.fun.screensaver.view.SetPbActivity;
import com.lanlerio.aqsh.ui.fun.trail.activity.TrailActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.request.SettingRequests;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.CircleImageView;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.ChatRecordResponse;
import com.lanlerio.securitysdk.response.CollectSmsSetStatusResponse;
import com.lanlerio.securitysdk.response.FindDevicePhoneResponse;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse;
import com.lanlerio.securitysdk.response.RecordCountResponse;
import com.lanlerio.securitysdk.response.WhitelistStateResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.whitelist.activities.WhitelistActiveActivity;
import com.lanlerio.whitelist.activities.WhitelistNotActiveActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.alarm.data.AlarmLoader;
import app.api.ApiClient;
import app.command.CommandUrls;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter for HomeOverlayView through BaseAction, whose mView and
 * registerSubscription are used throughout. It also receives member-list results from MemberDao as
 * a ListCallback, through onListLoaded and onError2.
 */
public class DeviceHomePresenter extends BaseAction<HomeOverlayView> implements ListCallback {

    /**
     * 聊天按钮
     */
    private MarkButton chatButton;

    /**
     * 报警信息按钮
     */
    private MarkButton alarmInformationButton;

    /**
     * Holds the upload-interval label, which is assigned only when the g58 layout is inflated. It
     * shows minutes while the setting holds seconds, so every write to it divides by 60.
     */
    private TextView frequencyText;

    /**
     * 设置
     */
    private Setting setting;

    /**
     * 设备的view
     */
    private final Map<String, View> viewCache = new HashMap<>(6);

    /**
     * Compared with the current device's did in reloadLayoutForDevice; any mismatch, including the
     * initial null, causes the content container to be cleared and re-inflated.
     */
    private String lastDeviceDid = null;

    /**
     * Unread chat count shared by three parts: the background count in loadUnreadMessageCount sets
     * it, the chat-tile click zeroes it, and refreshMessageBadge renders it.
     */
    private int unreadMessageCount = 0;
    /**
     * The view is handed to BaseAction, which exposes it as mView for every method here.
     */
    public DeviceHomePresenter(HomeOverlayView v) {
        super(v);
    }


    /**
     * 向设备发送命令
     *
     * @param deviceDid    设备did
     * @param method       命令方式
     * @param command      命令
     */
    private Observable<BaseResponse> sendDeviceCommand(String deviceDid, String method, String command, String target, String appendParams) {
        // Wraps ApiClient.sendFiveStrings, passing the five strings through in order.
        // updateFrequency uses it as a second attempt that sends the "D1" method when the base
        // command reply is not accepted.
        return ApiClient.sendFiveStrings(deviceDid, method, command, target, appendParams);
    }

    /**
     * 绑定跳转
     */
    private void bindNavigation(View root, int id, Class cls) {
        // Shorthand for bindOptionalNavigation with show fixed to true, so the tile is always made
        // visible and clickable when it exists in the layout.
        bindOptionalNavigation(root,id,cls,true);
    }
    /**
     * 绑定跳转
     */
    private void bindOptionalNavigation(View root, int id, final Class cls,boolean show) {
        // Looks the tile up in the freshly inflated layout. Ids missing from a given model's
        // layout return null and are skipped silently, which lets one binder run over every layout
        // variant.
        View view = root.findViewById(id);
        if (view != null) {
            // When show is false the tile is hidden with GONE, collapsing its space, and no click
            // listener is attached.
            if(show){
                view.setVisibility(View.VISIBLE);
                registerOnClickListener(view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the chat tile treats the messages as read: the count is zeroed
                        // and the badge redrawn before the chat screen opens, so the badge stays
                        // empty until the next count finishes.
                        if (cls == ChatActivity.class) {
                            //点击聊天 即清空未读消息数量
                            unreadMessageCount = 0;
                            refreshMessageBadge();
                        }
                        // Starts the target class with an explicit intent from the view's context;
                        // cls is final so the anonymous listener can capture it.
                        mView.getContext().startActivity(new Intent(mView.getContext(), cls));
                    }
                });
            }else{
                view.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the video-chat tile only for devices where hasRyCategory holds; otherwise the tile is
     * hidden and gets no listener.
     */
    private void bindVideoChatButton(View root, Device device) {
        if (null != root) {
            View button = root.findViewById(R.id.video_chat);
            if (null != button) {
                if (DeviceStatusUtils.hasRyCategory(device)) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-reads the current device at click time instead of using the
                            // device argument, so the route follows whichever device is current
                            // when the user taps.
                            Device device = AQSHApplication.getInstance().getCurrentDevice();
                            // The checks are ordered. isRyThree or isRyFive wins first, then
                            // isAnyChat, then isRySix, and any other device falls through to the
                            // createVideoChatRoom route. A device matching several checks takes
                            // the earliest one.
                            if (DeviceStatusUtils.isRyThree(device) || DeviceStatusUtils.isRyFive(device)) {
                                //jf
                                Routers.open(mView.getContext(), "SecurityGuard://jf/dial");
                            } else if (DeviceStatusUtils.isAnyChat(device)) {
                                Routers.open(mView.getContext(),"SecurityGuard://security/createAnyVideoChatRoom");
                            } else if (DeviceStatusUtils.isRySix(device)) {
                                //tx
                                Routers.open(mView.getContext(),"SecurityGuard://tx/dial");
                            } else {
                                Routers.open(mView.getContext(),"SecurityGuard://security/createVideoChatRoom");
                            }
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }


    }

    private void bindWhitelistButton(View root, Device device) {
        // Returns early on a null root or device, leaving the tile in whatever visibility the
        // layout declares.
        if (null == root || null == device) {
            return;
        }
        View button = root.findViewById(R.id.home_func_whitelist);
        if (null != button) {
            // The whitelist tile appears only when isRpEnabled holds. Tapping it queries the
            // server state through openWhitelist rather than opening a screen directly.
            if (DeviceStatusUtils.isRpEnabled(device)) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWhitelist();
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 重新加载布局
     * 用于根据设备型号改变布局
     */
    private void reloadLayoutForDevice() {
        LogHelper.print("-------根据设备型号加载布局--------");
        // Reads the current device from the application, so a current device must already be
        // selected before the screen resumes.
        Device device = mView.getApp().getCurrentDevice();
        String model = device.getModel();
        // Rebuilds only when the did differs from lastDeviceDid. The title is set to the model
        // string, and the old tiles are removed before the new layout is added, so two grids never
        // stack in the container.
        if (!mView.getApp().getCurrentDevice().did.equals(lastDeviceDid)) {
            LogHelper.print("------------设备改变了------------");

            mView.showTitle(model);

            ViewGroup container = mView.getContentContainer();
            container.removeAllViews();
            View contentView = inflateDeviceLayout(device, container);
            container.addView(contentView);
        }

    }

    /**
     * Chooses one of four layouts by model and records which badge views exist for the later
     * loaders. The restricted branch sets chatButton to null, the g58 branch wires the frequency
     * label, and the g72 branches differ only in layout, with the chat button taken from the
     * "g72gra" layout. Every other model gets the standard layout with the avatar header. Common
     * tiles are bound last in bindFunctionButtons.
     */
    private View inflateDeviceLayout(Device device, ViewGroup container) {
        View contentView;
        String model = device.model;
        // DeviceModelRules.isRestricted is checked before any literal model string, so a
        // restricted model takes this branch even if it also equals one of the later strings.
        if (DeviceModelRules.isRestricted(model)) {
            LogHelper.print("-------------------加载G36A布局------------------");
            contentView = LayoutInflater.from(mView.getContext()).inflate(R.layout.layout_g36a_config, container, false);
            // Nulling chatButton makes loadUnreadMessageCount skip its count and
            // refreshMessageBadge draw nothing for this layout.
            chatButton = null;
            alarmInformationButton = (MarkButton) contentView.findViewById(R.id.alarm_information);
        } else if ("g58".equals(model)) {
            LogHelper.print("-------------------加载G58布局------------------");
            contentView = LayoutInflater.from(mView.getContext()).inflate(R.layout.layout_g58_config, container, false);
            alarmInformationButton = (MarkButton) contentView.findViewById(R.id.alarm_information);

            // In this layout the voice tile goes through the router path in openMonitor, not the
            // explicit MonitorActivity intent used by the standard layout.
            registerOnClickListener(contentView.findViewById(R.id.voice), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMonitor();
                }
            });

            // The label assigned here is what showFrequencyDialog reads and what loadSettingInfo
            // and updateFrequency write. The dialog is reachable only from this layout's setting
            // tile.
            frequencyText = (TextView) contentView.findViewById(R.id.frequency);
            // The setting tile here opens the frequency dialog. bindFunctionButtons skips
            // SettingActivity for g58 so this listener is not rebound.
            registerOnClickListener(contentView.findViewById(R.id.setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFrequencyDialog();
                }
            });

            // Fetches the setting right after inflation so the label just assigned can be filled
            // with the current interval.
            loadSettingInfo();
        } else if ("g72gra".equals(model) || "g72grb".equals(model)) {
            //G72
            LogHelper.print("-------------------加载G72布局------------------");
            // Both g72 strings share this branch and only "g72gra" assigns chatButton.
            // isHealthVisible also forces the health tile on for both strings.
            if ("g72gra".equals(model)) {
                contentView = LayoutInflater.from(mView.getContext()).inflate(R.layout.layout_g72_gra, container, false);
                chatButton = (MarkButton) contentView.findViewById(R.id.chat);

            } else {
                contentView = LayoutInflater.from(mView.getContext()).inflate(R.layout.layout_g72_grb, container, false);
            }
        } else {
            //其他型号加载标准布局
            LogHelper.print("-------------------加载G36布局------------------");
            contentView = LayoutInflater.from(mView.getContext()).inflate(R.layout.layout_g36_config, container, false);

            // The standard layout supplies both badge buttons, so the unread and alarm counts are
            // drawn on this layout.
            chatButton = (MarkButton) contentView.findViewById(R.id.chat);
            alarmInformationButton = (MarkButton) contentView.findViewById(R.id.alarm_information);

            CircleImageView ivHeader = (CircleImageView) contentView.findViewById(R.id.iv_header);
            TextView tvUserName = (TextView) contentView.findViewById(R.id.tv_user_name);
            // The nickname and avatar come from the current application device, which is the same
            // device passed in when called from reloadLayoutForDevice.
            tvUserName.setText(mView.getApp().getCurrentDevice().getNickname());

            loadBabyAvatar(mView.getApp().getCurrentDevice(), ivHeader);

            // 头像点击事件，进入个人信息
            ivHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens device-info editing, passing the did under the "param" key; the did is
                    // captured from the device argument at inflation time.
                    Intent intent = new Intent(mView.getContext(), EditDeviceInfoActivity.class);
                    intent.putExtra("param",device.did);
                    mView.getContext().startActivity(intent);
                }
            });

            // When isWlTwo holds and hasAlternateMode does not, the top panel of the standard
            // layout is hidden.
            if (DeviceStatusUtils.isWlTwo(device) && !DeviceStatusUtils.hasAlternateMode(device)) {
                contentView.findViewById(com.bytedance.R.id.topPanel).setVisibility(View.GONE);
            }

            // 监听
            bindOptionalNavigation(contentView, R.id.voice, MonitorActivity.class, DeviceStatusUtils.isMtEnabledAndLocaleOk(device));
            // sos
            bindOptionalNavigation(contentView, R.id.sos, SOSActivity.class,DeviceStatusUtils.hasSoMode(device));

            // The sms tile is always clickable in this layout. The server reply in
            // openSmsCollection decides whether it lands on the list or the enable page.
            registerOnClickListener(contentView.findViewById(R.id.sms), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSmsCollection();
                }
            });

            // Opens an in-app web page through WebViewActivity, passing a fixed title and address
            // under the "TITLE" and "URL" keys.
            registerOnClickListener(contentView.findViewById(R.id.dawood_shop), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the Shop Page
                    Intent intent = new Intent(mView.getContext(), WebViewActivity.class );
                    intent.putExtra("TITLE",  "Shop");
                    intent.putExtra("URL",  "https://www.shop.example/shop/");
                    mView.getContext().startActivity(intent);
                }
            });

            // 闹钟跳闹钟详情
            bindOptionalNavigation(contentView, R.id.alarm_clock, AlarmClockActivity.class,DeviceStatusUtils.isAcActiveForModel(device));
            // 爱心势力
            bindOptionalNavigation(contentView, R.id.love_bonus, LoveHeartActivity.class,DeviceStatusUtils.hasLrState(device));

        }

        // 绑定View的点击事件
        bindFunctionButtons(contentView, device);

        // Returned unattached because inflate was called with attachToRoot false, so the container
        // only supplied layout parameters and the caller adds the view.
        return contentView;
    }


    /**
     * Asks the server for the device's switch list and reports one status to the view through
     * showCount.
     */
    private void loadDeviceSwitch() {
        registerSubscription("findDeviceSwitch", ApiClient.getDeviceSwitch(
                /*didid*/
                mView.getApp().getCurrentDevice().didId,
                /*did*/
                mView.getApp().getCurrentDevice().did
        ).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new NetworkSubscriber<FindDeviceSwitchResponse>(mView) {
             @Override
             public void onNext(FindDeviceSwitchResponse findDeviceSwitchResponse) {
                 super.onNext(findDeviceSwitchResponse);
                 // Only a status of 1 is handled; any other status leaves the view's count
                 // untouched.
                 if (findDeviceSwitchResponse.status == 1) {
                     boolean flag = false;
                     // Passes on the status of every entry with type 10; if several match, each
                     // calls showCount and the last one stays. If none match, showCount(1) is used
                     // instead.
                     for (FindDeviceSwitchResponse.DeviceSwitchInfo deviceSwitch : findDeviceSwitchResponse.getData()) {
                         if (deviceSwitch.getType() == 10) {
                             mView.showCount(deviceSwitch.getStatus());
                             flag = true;
                         }
                     }
                     if (!flag) {
                         mView.showCount(1);
                     }

                 }
             }
         }));
    }

    /**
     * 打开短信拦截
     */
    private void openSmsCollection() {
        // Shows a loading dialog that both onNext and onError close, so the dialog is dismissed on
        // either outcome.
        mView.showLoadingDialog();
        registerSubscription("findDidMessageSetInfo", ApiClient.setCollectSmsStatus(mView.getApp().getCurrentDevice().did)
                                                               .subscribeOn(Schedulers.io())
                                                               .observeOn(AndroidSchedulers.mainThread())
                                                               .subscribe(new BaseSubscriber<CollectSmsSetStatusResponse>() {
                                                                   @Override
                                                                   public void onNext(CollectSmsSetStatusResponse response) {
                                                                       super.onNext(response);
                                                                       mView.closeDialog();
                                                                       // Status 1 with open equal to 1 routes to the
                                                                       // collected-sms list, and so does status 2. Status 1
                                                                       // with any other open value routes to the enable
                                                                       // page. Any other status only closes the dialog.
                                                                       if (response.status == 1) {
                                                                           if (response.open == 1) {
                                                                               //跳列表
                                                                               Routers.open(mView.getContext(),"SecurityGuard://collect_sms_list");

                                                                           } else {
                                                                               //跳开启首页
                                                                               Routers.open(mView.getContext(),"SecurityGuard://collect_sms_home");

                                                                           }
                                                                       } else if (response.status == 2) {
                                                                           //跳列表
                                                                           Routers.open(mView.getContext(),"SecurityGuard://collect_sms_list");
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onError(Throwable e) {
                                                                       super.onError(e);
                                                                       mView.closeDialog();
                                                                   }
                                                               }));
    }


    /**
     * Fetches and caches the device setting through SettingRequests and keeps it in setting.
     * updateFrequency later reads its settingId and updates its upinterval.
     */
    private void loadSettingInfo() {
        registerSubscription("findSettingInfo", SettingRequests.findSettingAndCache(mView.getApp().getCurrentDevice())
                                                               .subscribe(new BaseSubscriber<Setting>() {
                                                                   @Override
                                                                   public void onNext(final Setting value) {
                                                                       super.onNext(value);
                                                                       // The field is overwritten even with null;
                                                                       // updateFrequency then sends "-1" as the set id and
                                                                       // skips the local save.
                                                                       setting = value;
                                                                       if (value != null) {
                                                                           if (frequencyText != null) {
                                                                               // Converts seconds to whole minutes with integer
                                                                               // division: an upinterval of 600 shows "10", and 90
                                                                               // shows "1".
                                                                               frequencyText.setText(String.valueOf(value.upinterval / 60));
                                                                           }
                                                                       } else {
                                                                           if (frequencyText != null) {
                                                                               // A null setting clears the label;
                                                                               // showFrequencyDialog then seeds its input with "0"
                                                                               // because the empty text is not all digits.
                                                                               frequencyText.setText("");
                                                                           }
                                                                       }
                                                                   }
                                                               }));
    }

    /**
     * Runs only while chatButton is set, so layouts that null it skip the count entirely.
     */
    private void loadUnreadMessageCount() {
        if (chatButton != null) {
            // Observable.just captures the current device on the calling thread. Because of
            // subscribeOn, the map body runs on the io scheduler, which keeps its blocking execute
            // calls off the main thread.
            registerSubscription("checkUnReadVoiceCount", Observable.just(mView.getApp().getCurrentDevice())
                                                                    .map(new Func1<Device, Integer>() {
                                                                        @Override
                                                                        public Integer call(Device device) {
                                                                            // 查询最后的id, 然后获取后面有多少个id
                                                                            ChatMessageDao chatMessageDao = new ChatMessageDao();

                                                                            List<Device> devices = mView.getApp().getDevices();

                                                                            // With more than three devices only the current
                                                                            // device is counted, so four devices cost one
                                                                            // request instead of four. With three or fewer,
                                                                            // every device's unread messages are summed into one
                                                                            // badge.
                                                                            if (devices.size() > 3) {
                                                                                //设备数大于3时只显示当前设备未读消息
                                                                                LogHelper.info("设备数大于3时只显示当前设备未读消息");
                                                                                devices = new ArrayList<Device>();
                                                                                devices.add(mView.getApp().getCurrentDevice());
                                                                            }
                                                                            int msgCount = 0;
                                                                            for (Device device1 : devices) {

                                                                                // Devices without isWlSupported add nothing to the
                                                                                // count.
                                                                                if (DeviceStatusUtils.isWlSupported(device1)) {
                                                                                    RecordCountResponse countResponse = null;
                                                                                    try {
                                                                                        // Devices that are not isWlOne ask for records newer
                                                                                        // than the latest locally stored voice and picture
                                                                                        // ids, then add both count and photocount. For
                                                                                        // example, count 3 and photocount 2 add 5.
                                                                                        if (!DeviceStatusUtils.isWlOne(device1)) {
                                                                                            long latestVoiceId = chatMessageDao.findLatestVoiceId(device1.did, mView.getApp().getCurrentUser().getUserId(), 1);
                                                                                            long latestPictureId = chatMessageDao.findLatestPictureId(device1.did, mView.getApp().getCurrentUser().getUserId(), 1);
                                                                                            //查询未读消息
                                                                                            countResponse = ApiClient.getRecordCount(
                                                                                                    /*语音消息的id*/
                                                                                                    latestVoiceId,
                                                                                                    /*图片消息的id*/
                                                                                                    latestPictureId,
                                                                                                    device1.didId,
                                                                                                    device1.did,
                                                                                                    mView.getApp().getCurrentUser().getUserId(),
                                                                                                    DeviceUtils.getImei(AQSHApplication.getInstance()),
                                                                                                    device1.did).execute().body();
                                                                                            if (countResponse != null && countResponse.status == 1) {
                                                                                                msgCount += countResponse.count + countResponse.photocount;
                                                                                            }
                                                                                        } else {
                                                                                            // isWlOne devices instead send the date of the
                                                                                            // latest locally stored message with that peer,
                                                                                            // formatted as yyyy-MM-dd HH:mm:ss. When no message
                                                                                            // is stored they send null. The number of returned
                                                                                            // records is added.
                                                                                            String lastTime=null;
                                                                                            ChatMessage chatMessage = chatMessageDao.findLatestWithPeer(device1.did, mView.getApp().getCurrentUser().userId);
                                                                                            if(chatMessage!=null){
                                                                                                lastTime = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", chatMessage.date);
                                                                                            }
                                                                                            ChatRecordResponse response = ApiClient.getChatRecordCall(device1.didId, device1.did, mView.getApp().getCurrentUser().getUserId(),lastTime).execute().body();
                                                                                            if (response != null && response.status == 1) {
                                                                                                msgCount += response.data.size();
                                                                                            }
                                                                                        }
                                                                                        LogHelper.info("count:" + msgCount);
                                                                                    } catch (IOException e) {
                                                                                        e.printStackTrace();
                                                                                    }

                                                                                }
                                                                            }
                                                                            return msgCount;
                                                                        }
                                                                    })
                                                                    .subscribeOn(Schedulers.io())
                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                    .subscribe(new BaseSubscriber<Integer>() {
                                                                        @Override
                                                                        public void onNext(Integer count) {
                                                                            LogHelper.info("msgCount:" + count);
                                                                            // Stores the sum, then redraws; this runs on the
                                                                            // main thread because of observeOn.
                                                                            unreadMessageCount = count;
                                                                            refreshMessageBadge();
                                                                        }

                                                                        @Override
                                                                        public void onError(Throwable e) {
                                                                            // On a failure only the badge is cleared;
                                                                            // unreadMessageCount is left as it was.
                                                                            if (chatButton != null) {
                                                                                chatButton.setMarkData(null);
                                                                            }
                                                                        }
                                                                    }));
        }
    }

    /**
     * Chat is hidden only when isWlTwo holds and the model is not "g72gra". An isWlTwo device with
     * model "g72gra" still shows chat, and a device that is not isWlTwo always shows it.
     */
    private boolean isChatVisible(Device device) {
        return !(DeviceStatusUtils.isWlTwo(device) && !("g72gra".equals(device.model)));
    }

    /**
     * Health is shown when hasHrMode holds or when the model is either g72 string, whatever the
     * mode flags say.
     */
    private boolean isHealthVisible(Device device) {
        return DeviceStatusUtils.hasHrMode(device) || ("g72gra".equals(device.model)) || ("g72grb".equals(device.model));
    }


    /**
     * Used by bindFunctionButtons to leave the g58 setting tile to the frequency dialog.
     */
    private boolean isG58Model(Device device) {
        return "g58".equals(device.model);
    }

    /**
     * Hands this presenter to MemberDao as the ListCallback, so results arrive in onListLoaded and
     * failures in onError2. The returned subscription is registered under its own key like the
     * others.
     */
    private void loadMemberLevel() {
        User user = mView.getApp().getCurrentUser();
        registerSubscription("loadMemberLevelInfo", MemberDao.getInstance().loadMembers(user, this));
    }

    /**
     * Takes the dialog input in minutes and saves it on the server as seconds, then pushes it to
     * the device. On success it updates the cached setting, the local database and the label.
     */
    private void updateFrequency(final String updateFrequency) {
        mView.showLoadingMsg();
        // Input that is not all digits, such as an empty string, shows a format error and stops
        // before any request.
        if (!StringHelper.isDigits(updateFrequency)) {
            mView.showShortMessage(R.string.error_format);
            return;
        }

        // Converts minutes to seconds, so "5" becomes 300. The 10 is the default value given to
        // parseIntOrDefault.
        final int frequency = ParseUtils.parseIntOrDefault(updateFrequency, 10) * 60;
        // The command text is built before the chain runs, from the current did, the seconds value
        // and the model.
        final String command = CommandUrls.buildCommandD1(mView.getApp().getCurrentDevice().did, frequency, mView.getApp().getCurrentDevice().model);
        // The chain starts from the seconds value, but both steps read frequency and command from
        // the enclosing method, which is why those are final.
        registerSubscription("modifyFrequency", Observable.just(frequency)
                                                          .flatMap(new Func1<Integer, Observable<BaseResponse>>() {
                                                              @Override
                                                              public Observable<BaseResponse> call(Integer value) {
                                                                  // Records the new interval on the server first,
                                                                  // using "-1" as the set id when no setting has been
                                                                  // loaded.
                                                                  return ApiClient.updateDeviceRecordInfo(
                                                                          // setid
                                                                          setting == null ? "-1" : String.valueOf(setting.settingId),
                                                                          // 设备didId
                                                                          mView.getApp().getCurrentDevice().getDidId(),
                                                                          // 设备did
                                                                          mView.getApp().getCurrentDevice().getDid(),
                                                                          frequency);
                                                              }
                                                          })
                                                          .flatMap(new Func1<BaseResponse, Observable<BaseResponse>>() {
                                                              @Override
                                                              public Observable<BaseResponse> call(BaseResponse baseResponse) {
                                                                  // Only a server status of 1 goes on to the device.
                                                                  // Any other response passes straight to the
                                                                  // subscriber, which shows its message and changes
                                                                  // nothing locally.
                                                                  if (baseResponse.status == 1) {
                                                                      return ApiClient.sendBaseCommand(command)
                                                                                      .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                                                                                          @Override
                                                                                          public Observable<BaseResponse> call(BaseCmdResponse cmdResponse) {
                                                                                              // Codes 200 and 605 count as accepted and pass on
                                                                                              // the earlier server response. Any other code
                                                                                              // triggers a second attempt through
                                                                                              // sendDeviceCommand with method "D1", a parameter
                                                                                              // from CommandUrls.buildParam1, and the device's did
                                                                                              // and didId. That reply becomes the final result.
                                                                                              if (cmdResponse.code != 200 && cmdResponse.code != 605) {
                                                                                                  return sendDeviceCommand(mView.getApp().getCurrentDevice().getDid(), "D1", CommandUrls.buildParam1(frequency),
                                                                                                                           mView.getApp().getCurrentDevice().did, mView.getApp().getCurrentDevice().didId);
                                                                                              } else {
                                                                                                  return Observable.just(baseResponse);
                                                                                              }
                                                                                          }
                                                                                      });

                                                                  } else {
                                                                      return Observable.just(baseResponse);
                                                                  }
                                                              }
                                                          })
                                                          .subscribeOn(Schedulers.io())
                                                          .observeOn(AndroidSchedulers.mainThread())
                                                          .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                                                              @Override
                                                              public void onNext(BaseResponse baseResponse) {
                                                                  super.onNext(baseResponse);
                                                                  // The server message is shown for every outcome,
                                                                  // success or not.
                                                                  mView.showShortMessage(baseResponse.message);
                                                                  if (baseResponse.status == 1) {
                                                                      if (setting != null) {
                                                                          // The new value is stored in seconds. With no cached
                                                                          // setting, the server change stands, but nothing is
                                                                          // saved locally and the label keeps its old text.
                                                                          setting.upinterval = frequency;
                                                                          // The updated setting is saved through SettingDao so
                                                                          // the local copy matches what was sent to the
                                                                          // server.
                                                                          new SettingDao().saveSetting(setting);
                                                                          if (frequencyText != null) {
                                                                              frequencyText.setText(String.valueOf(frequency / 60));
                                                                          }
                                                                      }
                                                                  }
                                                              }
                                                          }));
    }

    /**
     * Listens on the event bus for MemberEvent values and reloads the member level for each one
     * that passes the filter.
     */
    private void observeMemberChange() {
        registerSubscription("registerMemberChangeListener", EventBus.getInstance().ofType(MemberEvent.class)
                                                                     .filter(new Func1<MemberEvent, Boolean>() {
                                                                         @Override
                                                                         public Boolean call(MemberEvent memberEvent) {
                                                                             // Only events with code 100 get through; all others
                                                                             // are dropped here.
                                                                             return memberEvent.code == 100;
                                                                         }
                                                                     })
                                                                     .subscribeOn(Schedulers.io())
                                                                     .subscribe(new BaseSubscriber<MemberEvent>() {
                                                                         @Override
                                                                         public void onNext(MemberEvent memberEvent) {
                                                                             LogHelper.debug("LiXian 会员状态改变，重新加载");
                                                                             if (memberEvent.code == 100) {
                                                                                 loadMemberLevel();
                                                                             }
                                                                         }
                                                                     }));
    }

    /**
     * Binds the tiles common to all layouts. Ids absent from a layout are skipped by
     * bindOptionalNavigation, so each layout only wires the tiles it contains.
     */
    private void bindFunctionButtons(final View contentView, Device device) {
        // Setting
        if (!isG58Model(device)) {
            // Skipped for g58 because that layout's setting tile already opens the frequency
            // dialog and would otherwise be rebound to SettingActivity.
            bindNavigation(contentView, R.id.setting, SettingActivity.class);
        }


        // Map
        bindNavigation(contentView, R.id.map, GoogleMapActivity.class);

        // Move
        bindNavigation(contentView, R.id.trail, TrailActivity.class);

        // Safe Zone
        if (DeviceStatusUtils.isRaZero(device)) {
            // For isRaZero devices the safe-zone tile gets a family-member icon and label and
            // opens FamilyMemberActivity. If the view is absent or not a MarkButton, it is left
            // unbound.
            final View userView = contentView.findViewById(R.id.safe_zone);
            if (userView != null && userView instanceof MarkButton) {
                ((MarkButton) userView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.family_member_trans, 0, 0);
                ((MarkButton) userView).setText(R.string.family_members);
                // 跳转亲情亲
                bindNavigation(contentView, R.id.safe_zone, FamilyMemberActivity.class);
            }
        } else {
            //跳转安全区域
            bindNavigation(contentView, R.id.safe_zone, SafeZoneActivity.class);
        }

        // Alarm info
        bindNavigation(contentView, R.id.alarm_information, MessageCenterActivity.class);

        // Remote Camera
        boolean show = true;
        // Remote camera is shown only when hasAlternateMode holds and isCasEnabled does not; every
        // other combination hides it.
        if (DeviceStatusUtils.hasAlternateMode(device)) {
            if (DeviceStatusUtils.isCasEnabled(device)) {
                show = false;
            }
        } else {
            show = false;
        }
        bindOptionalNavigation(contentView, R.id.remote_camera, PhotoWallActivity.class,show);

        // Health
        bindOptionalNavigation(contentView, R.id.health, NewHealthActivity.class,isHealthVisible(device));

        // 学习中心
        bindOptionalNavigation(contentView, R.id.study_center, SettingActivity.class, false); // 默认不显示

        // Course
        bindOptionalNavigation(contentView, R.id.schedule, NewCourseActivity.class, DeviceStatusUtils.hasCsMode(device));

        //指示灯
        bindOptionalNavigation(contentView, R.id.pb, SetPbActivity.class,DeviceStatusUtils.isPbEnabled(device));

        // The find-watch tile follows isFdEnabled.
        bindOptionalNavigation(contentView, R.id.find_watch, LookForWatchActivity.class,DeviceStatusUtils.isFdEnabled(device));

        // Video Chat
        bindVideoChatButton(contentView, device);

        // Whitelist
        bindWhitelistButton(contentView, device);

        // Chat
        bindOptionalNavigation(contentView, R.id.chat, ChatActivity.class, isChatVisible(device));
    }

    /**
     * Loads the avatar for the given device from the application's baby info and sends the session
     * cookie with the request. With no info or no path the url is null, and the default head image
     * serves as both placeholder and error image.
     */
    private void loadBabyAvatar(Device device, ImageView ivHeader) {
        BabyInfo baby = mView.getApp().getBabyInfoByDid(device.did);

        // The signature is the baby info id followed by upload_time, or just the id when
        // upload_time is null; without baby info it is empty. A new upload time therefore gives a
        // different signature for the same url.
        ImageLoader.getInstance()
                   .newBuilder(mView.getContext())
                   .setUrl(baby != null && baby.path != null ? ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, baby.path) : null)
                   .setSignature(baby != null ? baby.getBabyInfoId() + (baby.upload_time != null ? baby.upload_time : "") : "")
                   .setHeaders(ImageLoader.HeadersBuilder
                            .create()
                            .setCookie(ApiClient.getCookieString()))
                   .setPlaceholder(R.drawable.ic_default_headimg)
                   .setErrorRes(R.drawable.ic_default_headimg)
                   .into(ivHeader);

    }

    /**
     * Seeds the dialog with the label's current minutes, or with "0" when the label is not all
     * digits.
     */
    private void showFrequencyDialog() {
        String text = frequencyText.getText().toString();
        final String initValue = !StringHelper.isDigits(text) ? "0" : text;
        // The positive callback passes the raw text to updateFrequency, which does the validation;
        // the negative button has no action.
        PromptDialogBuilder builder = new PromptDialogBuilder(mView.getContext());
        builder.build()
               .setTitle(R.string.location_frequency)
               .setInput(initValue)
               .setHint(R.string.number_0_1440_min)
               .setLabel("0123456789")
               .setInputType(2)
               .setNegativeButton(-1, null)
               .setPositiveButton(-1, new PromptDialogBuilder.InputCallback() {
                   @Override
                   public void onInput(String input) {
                       updateFrequency(input);
                   }
               }, true)
               .show();
    }

    private void openMonitor() {
        // Opens the monitor screen through the view's router path.
        mView.open("SecurityGuard://device/monitor");
    }

    /**
     * 刷新消息未读数量
     */
    private void refreshMessageBadge() {
        // Without a chat button nothing is drawn, and the count lives only in the field.
        if (chatButton != null) {
            // Mark padding is given in dp converted to pixels: 16 dp from the top and right, and 2
            // dp around the mark.
            chatButton.setMarkPaddingTop(ScreenUtils.dpToPx(mView.getContext(), 16));
            chatButton.setMarkPaddingRight(ScreenUtils.dpToPx(mView.getContext(), 16));
            chatButton.setPaddingMark(ScreenUtils.dpToPx(mView.getContext(), 2));
            // Counts from 1 to 98 show the number, 99 or more show "99+", and zero or less clear
            // the mark. For example, 5 shows "5" and 120 shows "99+".
            if ((unreadMessageCount > 0) && (unreadMessageCount < 99)) {

                chatButton.setMarkData("" + unreadMessageCount);
            } else if ((unreadMessageCount >= 99)) {

                chatButton.setMarkData("99+");
            } else {

                chatButton.setMarkData(null);
            }

        }

    }

    /**
     * Clears the status text, then fetches the device's phone number and shows it.
     * loadDeviceSwitch starts only after this succeeds.
     */
    public void loadDevicePhone() {
        mView.showStatusText("");
        registerSubscription("findDevicePhone", ApiClient.getDevicePhone(
                mView.getApp().getCurrentUser().loginname,
                mView.getApp().getCurrentDevice().did,
                mView.getApp().getCurrentUser().userId,
                mView.getApp().getCurrentDevice().didId
                                                  )
                                                         .map(new Func1<FindDevicePhoneResponse, DevicePhone>() {
                                                             @Override
                                                             public DevicePhone call(FindDevicePhoneResponse findDevicePhoneResponse) {
                                                                 // A status of 1 with at least one entry yields the
                                                                 // first entry. Any other reply yields an empty
                                                                 // DevicePhone, so the view still gets a value and
                                                                 // the switch lookup still runs.
                                                                 if (findDevicePhoneResponse.status == 1) {
                                                                     LogHelper.debug("LiXian 设备手机号码成功");
                                                                     if (!findDevicePhoneResponse.data.isEmpty()) {
                                                                         return findDevicePhoneResponse.data.get(0);
                                                                     }
                                                                 }
                                                                 return new DevicePhone();
                                                             }
                                                         })
                                                         .subscribeOn(Schedulers.io())
                                                         .observeOn(AndroidSchedulers.mainThread())
                                                         .subscribe(new BaseSubscriber<DevicePhone>() {
                                                             @Override
                                                             public void onNext(DevicePhone devicePhone) {
                                                                 super.onNext(devicePhone);
                                                                 mView.showStatusText(devicePhone.getPhone());
                                                                 loadDeviceSwitch();
                                                             }

                                                             @Override
                                                             public void onError(Throwable e) {
                                                                 // On error only the base handling runs, so the
                                                                 // status text stays cleared and loadDeviceSwitch is
                                                                 // not called.
                                                                 super.onError(e);
                                                             }
                                                         }));
    }

    /**
     * Counts alarms newer than the latest one stored locally for the current device and shows the
     * count on the alarm tile.
     */
    public void loadNewAlarmBadge() {
        registerSubscription("findNewMsg", Observable.just(mView.getApp().getCurrentDevice())
                                                     .flatMap(new Func1<Device, Observable<List<AlarmInfo>>>() {
                                                         @Override
                                                         public Observable<List<AlarmInfo>> call(Device device) {
                                                             AlarmInfoDao dao = new AlarmInfoDao();
                                                             //找到最后一条
                                                             AlarmInfo latest = dao.findLatest(device.did);
                                                             // With no stored alarm the start time is null.
                                                             // Otherwise the latest createtime is formatted as
                                                             // yyyy-MM-dd HH:mm:ss and passed to AlarmLoader
                                                             // along with 300.
                                                             return AlarmLoader.loadAlarms(device, latest != null ? DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", latest.createtime) : null, 300);

                                                         }
                                                     })
                                                     .subscribeOn(Schedulers.io())
                                                     .observeOn(AndroidSchedulers.mainThread())
                                                     .subscribe(new BaseSubscriber<List<AlarmInfo>>() {
                                                         @Override
                                                         public void onNext(List<AlarmInfo> alarmInfos) {
                                                             super.onNext(alarmInfos);
                                                             // A null or empty list is thrown as an exception.
                                                             // RxJava's safe subscriber wrapping routes it into
                                                             // onError below, where the mark is cleared.
                                                             if (alarmInfos == null || alarmInfos.isEmpty()) {
                                                                 throw new RuntimeException("");
                                                             } else if (alarmInformationButton != null) {
                                                                 // Uses the same padding as the chat badge: 16 dp top
                                                                 // and right, 2 dp for the mark.
                                                                 alarmInformationButton.setMarkPaddingTop(ScreenUtils.dpToPx(mView.getContext(), 16));
                                                                 alarmInformationButton.setMarkPaddingRight(ScreenUtils.dpToPx(mView.getContext(), 16));
                                                                 alarmInformationButton.setPaddingMark(ScreenUtils.dpToPx(mView.getContext(), 2));
                                                                 int count = alarmInfos.size();
                                                                 // A count below 99 is shown as is; 99 or more shows
                                                                 // "99+".
                                                                 if (count < 99) {
                                                                     alarmInformationButton.setMarkData(String.valueOf(count));
                                                                 } else {
                                                                     alarmInformationButton.setMarkData("99+");
                                                                 }
                                                             }
                                                         }

                                                         @Override
                                                         public void onError(Throwable e) {
                                                             super.onError(e);
                                                             // The error path sets the same padding and clears
                                                             // the mark, so a failed or empty fetch leaves no
                                                             // stale count.
                                                             if (alarmInformationButton != null) {
                                                                 alarmInformationButton.setMarkPaddingTop(ScreenUtils.dpToPx(mView.getContext(), 16));
                                                                 alarmInformationButton.setMarkPaddingRight(ScreenUtils.dpToPx(mView.getContext(), 16));
                                                                 alarmInformationButton.setPaddingMark(ScreenUtils.dpToPx(mView.getContext(), 2));
                                                                 alarmInformationButton.setMarkData(null);
                                                             }
                                                         }
                                                     }));
    }

    /**
     * 打开白名单
     */
    public void openWhitelist() {
        // Asks the server for the device's whitelist state and opens the matching screen.
        registerSubscription("loadWhiteListSetting", ApiClient.getWhitelistState(mView.getApp().getCurrentDevice().did)
                                                              .subscribeOn(Schedulers.io())
                                                              .observeOn(AndroidSchedulers.mainThread())
                                                              .subscribe(new BaseSubscriber<WhitelistStateResponse>() {
                                                                  @Override
                                                                  public void onNext(WhitelistStateResponse whitelistStateResponse) {
                                                                      if (null != whitelistStateResponse) {
                                                                          if (whitelistStateResponse.status == 1) {
                                                                              // Status 1 opens the active screen only when open is
                                                                              // the string "1", and otherwise the not-active
                                                                              // screen. Status 2 always opens the not-active
                                                                              // screen. Any other status, or a null reply, shows
                                                                              // the device-offline message.
                                                                              Intent intent = "1".equals(whitelistStateResponse.open) ? new Intent(mView.getContext(), WhitelistActiveActivity.class) : new Intent(mView.getContext(), WhitelistNotActiveActivity.class);
                                                                              mView.getBaseActivity().startActivity(intent);
                                                                          } else if (whitelistStateResponse.status == 2) {
                                                                              Intent intent = new Intent(mView.getContext(), WhitelistNotActiveActivity.class);
                                                                              mView.getBaseActivity().startActivity(intent);
                                                                          } else {
                                                                              mView.showShortMessage(R.string.act_whitelist_not_active_device_offline);
                                                                          }
                                                                      } else {
                                                                          mView.showShortMessage(R.string.act_whitelist_not_active_device_offline);
                                                                      }
                                                                  }
                                                              }));
    }

    @Override
    public void onListLoaded(List<NewMemberEntry> memberEntries) {
        // A null or empty list leaves the progress unchanged. Otherwise the first entry's
        // unit_price is divided by 100 as a float, so 1999 becomes 19.99.
        if (memberEntries != null && !memberEntries.isEmpty()) {
            mView.setProgress(memberEntries.get(0).unit_price / 100F);
        }
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        // Rebuilds the layout whenever a DeviceActionEvent with code 101 arrives, delivered on the
        // main thread because the rebuild touches views.
        registerSubscription("registerCurrentDeviceChanged", EventBus.getInstance().ofType(DeviceActionEvent.class)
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
                                                                             LogHelper.info("主页监听到设备更新2-1");
                                                                             reloadLayoutForDevice();
                                                                             // With several devices, a list holding just the
                                                                             // current device is sent as a device-list update
                                                                             // through DeviceListEvent.
                                                                             if (AppHelper.hasManyDevices()) {
                                                                                 LogHelper.info("主页监听到 更新宝贝资料");
                                                                                 List<Device> devices = new ArrayList<>();
                                                                                 devices.add(mView.getApp().getCurrentDevice());

                                                                                 DeviceListEvent.sendDeviceListUpdate(devices);
                                                                             }
                                                                         }
                                                                     }));
        /*获取会员信息*/
        observeMemberChange();
        // The member listener is registered before the first load, so a change event posted during
        // the initial request is still caught.
        loadMemberLevel();

    }

    @Override
    public void onError2(Throwable e) {
        // Member-list failures are only logged, and the progress keeps its previous value.
        LogHelper.debug("LiXian ===获取会员信息失败=== throwable = " + e.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the blocking unread-count work when the screen leaves the foreground; onResume
        // starts it again.
        unRegisterSubscription("checkUnReadVoiceCount");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds before redrawing, so refreshMessageBadge and loadUnreadMessageCount use the
        // chat button of the layout now on screen. The cached count shows at once and is replaced
        // when the new count arrives.
        reloadLayoutForDevice();
        refreshMessageBadge();
        loadUnreadMessageCount();
    }
}
