/*
 * Runs the incoming video-call answer screen: it rings, vibrates, shows who is calling, and either
 * hands the call to the chat activity or closes the screen. onCreate reads the call parameters
 * from the launching intent. It then fills in the caller's name and avatar, from the family member
 * list when roomType is "1" and from baby info otherwise. Both lookups start from the device whose
 * id is the part of roomId before the first underscore. onResume arms a one-minute timer that
 * hangs up if nobody answers; handUp and handOff both cancel it. A bus EmptyEvent reports that the
 * other side hung up and closes the screen a second later.
 */
package com.lanlerio.anychatcall.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanlerio.anychatcall.AnyChatVideoChatActivity;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.EmptyEvent;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IVideoChatAnswerAction;
import com.lanlerio.im.base.IVideoChatAnswerView;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VibrateHelp;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.event.device.DeviceEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoChatAnswerPresenter extends BaseAction<IVideoChatAnswerView> implements IVideoChatAnswerAction {
    private String token;
    private String userName;
    private String deviceId;
    private String roomId;
    private String roomType;
    private String startMan;

    /**
     * Unanswered-call limit: 60 * 1000 = 60 000 ms, used by the TimerTask scheduled in onResume.
     */
    private final int timeoutMillis = 60 * 1000;
    private Timer timer = new Timer();
    private String deviceDid;
    private boolean destroyed;
    //处理接听画面的延时操作。
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Subscribes to EmptyEvent here so a remote hang-up is caught from construction onward, before
     * onCreate has run.
     */
    public VideoChatAnswerPresenter(IVideoChatAnswerView view) {
        super(view);

        registerSubscription(EventBus.getInstance().ofType(EmptyEvent.class).subscribe(new Action1<EmptyEvent>() {
            @Override
            public void call(EmptyEvent emptyEvent) {
                // The event can arrive on any thread, so the view update is posted to the
                // main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoConfig.getInstance().setOnTalking(false, "");
                        mView.showShortMessage("对方已挂断！");
                    }
                });

                // Waiting 1000 ms before handOff leaves the hang-up message on screen briefly
                // before the view is finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handOff();
                    }
                }, 1000);
            }
        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stopping first keeps a ringtone that is already playing from overlapping the new one.
        MediaUtils.getInstance().stopPlayingRingtones();
        MediaUtils.getInstance().playingRingtones();

        Intent intent = mView.getIntent();
        // A missing extra yields null. A null roomId makes getDeviceByRoomId return null, so
        // neither caller lookup is sent.
        token = intent.getStringExtra("lanlerio.io.Token");
        userName = intent.getStringExtra("lanlerio.io.UserName");
        deviceId = intent.getStringExtra("lanlerio.io.DeviceId");
        roomId = intent.getStringExtra("lanlerio.io.RoomId");
        roomType = intent.getStringExtra("lanlerio.io.RoomType");
        startMan = intent.getStringExtra("lanlerio.io.start_man");
        deviceDid = intent.getStringExtra("lanlerio.io.did");

        // Any roomType other than "1", including null, takes the baby-info path.
        if ("1".equals(roomType))
            findFamilyNumber();
        else
            findBabyInfo();

        long[] muel = {1000,500,1000,500};
        VibrateHelp.vComplicated(mView.getContext(), muel, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nothing else in this class reads this flag.
        destroyed = true;

        if(timer != null) {
            timer.cancel();
        }

        MediaUtils.getInstance().stopAll();

        VibrateHelp.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        /*
        在一分钟内没有接听就强制挂断
         */
        if(timer != null) {
            // The task runs on the Timer's own thread after timeoutMillis. It clears the talking
            // state before hanging up, so the call is not left marked as active.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    VideoConfig.getInstance().setOnTalking(false, "");
                    handOff();
                }
            },timeoutMillis);
        }

        screenOn();
    }

    /**
     * With ACQUIRE_CAUSES_WAKEUP the screen is turned on at the moment of acquisition, which is
     * why the lock can be released right away. The 3000 ms timeout caps it in any case.
     */
    private void screenOn() {
        PowerManager pm = (PowerManager) mView.getActivity().getSystemService(Context.POWER_SERVICE);
        if (null != pm) {
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");
            if (null != mWakeLock) {
                mWakeLock.acquire(3000);
                mWakeLock.release();
            }
        }
    }

    /**
     * 获取家庭对讲成员头像数据。
     */
    public void findFamilyNumber() {
        User user = mView.getApp().getCurrentUser();
        // Returns early without a request when the current user or the roomId device is missing,
        // so the name and avatar keep whatever the layout shows.
        Device device = getDeviceByRoomId();

        if(device == null || user == null)
            return ;

        registerSubscription("findDeviceFamilyInfo", ApiClient.getFamilyMembers(user.getUserId(), device.did, "KHDIW")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FamilyMemberResponse>() {
                    @Override
                    public void call(FamilyMemberResponse resp) {
                        handleFamilyNumberRequest(resp);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogHelper.info(throwable.toString());
                    }
                })
        );
    }

    /**
     * For roomId "ABC_123" the split gives ["ABC", "123"] and "ABC" is looked up. "ABC" with no
     * underscore also works. "_123" gives an empty first part, so the error is logged and null is
     * returned.
     */
    private Device getDeviceByRoomId() {
        if(TextUtils.isEmpty(roomId)) {
            LogHelper.error("接听界面roomID为空！" + roomId);
            return null;
        }

        String[] split = roomId.split("\\_");
        if(split.length > 0 && !TextUtils.isEmpty(split[0])) {
            return mView.getApp().findDevice(split[0]);
        }else {
            LogHelper.error("接听界面roomID错误！" + roomId);
            return null;
        }
    }

    private void handleFamilyNumberRequest(FamilyMemberResponse resp) {
        if(resp == null)
            return ;
        if(resp.data == null || resp.data.size() <= 0)
            return ;

        if(TextUtils.isEmpty(roomId))
            return ;

        // This path is stricter than getDeviceByRoomId: a roomId with no underscore ends here, and
        // no name is shown.
        String[] split = roomId.split("\\_");
        if(split.length <= 1)
            return ;
        if(TextUtils.isEmpty(split[0]))
            return ;

        boolean found = false;

        for (FamilyMemberEntry entry : resp.data) {
            if(entry == null)
                continue;

            // An empty startMan matches no entry, so the loop falls through to the device-nickname
            // branch below.
            if(TextUtils.isEmpty(startMan))
                continue;

            // The first member whose login_name equals startMan supplies the avatar. The displayed
            // name is startMan itself, not a nickname from the entry.
            if(startMan.equals(entry.login_name)) {
                found = true;
                TextView tvNickName = mView.getTvNickName();
                if(tvNickName != null)
                    tvNickName.setText(startMan);
                TextView tvTips = mView.getTvTips();
                if(tvTips != null)
                    tvTips.setText(R.string.video_chat_answer_intvite_tip);

                loadHeadPortrait(entry.path);

                //找到后就不需要再请其他头像。
                break;
            }
        }

        // If no member matched, the device nickname is shown and no avatar is loaded.
        if(!found) {
            Device device1 = mView.getApp().findDevice(split[0]);
            if(device1 == null)
                return ;

            TextView tvNickName = mView.getTvNickName();
            if(tvNickName != null)
                tvNickName.setText(device1.nickname);
            TextView tvTips = mView.getTvTips();
            if(tvTips != null)
                tvTips.setText(R.string.video_chat_answer_intvite_tip);
        }
    }

    /**
     * 更新头像显示信息。
     * @param path
     */
    private void loadHeadPortrait(String path) {
        // An empty path or a missing avatar view leaves the avatar untouched.
        if(TextUtils.isEmpty(path))
            return ;

        if(mView.getIvAvatar() == null)
            return;

        // Loads the image cropped to a circle, with video_default_ic shown both while loading and
        // on failure.
        GlideImageLoader.loadImage(mView.getActivity(),
                path,
                mView.getIvAvatar(),
                new GlideCircleTransform(mView.getActivity()),
                R.drawable.video_default_ic,
                R.drawable.video_default_ic);
    }

    public void findBabyInfo() {
        final Device device = getDeviceByRoomId();
        if(device == null)
            return ;

        registerSubscription("findFamilyNumber", ApiClient.getBabyInfo(device.didId,
                device.did)
                .map(new Func1<FindBabyInfoResponse, BabyInfo>() {
                    @Override
                    public BabyInfo call(FindBabyInfoResponse resp) {
                        // This runs on the io thread because of subscribeOn below. It reads and
                        // writes the cache under the did of the device parsed from roomId.
                        BabyInfo localInfo = new BabyInfoDao().findInfoByDid(device.did);
                        // With status 1, only the first data element is used and it is saved to
                        // the cache under the device did. An empty data list throws at get(0), and
                        // that error reaches the error callback, which only logs.
                        if(resp.status == 1) {
                            BabyInfo info = resp.data.get(0).parseBabyInfo();
                            info.setDid(device.did);

                            new BabyInfoDao().save(info);
                            return info;
                        }else {
                            // Any other status drops the cached entry and emits an empty BabyInfo.
                            // The handler still runs, so the nickname and tip are set even when
                            // there is no avatar.
                            if(localInfo != null) {
                                new BabyInfoDao().deleteByDidChecked(localInfo.getDid());
                            }
                        }
                        return new BabyInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BabyInfo>() {
                    @Override
                    public void call(BabyInfo uBabyInfo) {
                        handleBabyInfoRequest(uBabyInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogHelper.error("VideoChatAction 获取宝贝资料失败");
                    }
                })
        );
    }

    private void handleBabyInfoRequest(BabyInfo resp) {
        // The device is looked up again from roomId rather than carried over from findBabyInfo.
        Device device = getDeviceByRoomId();
        if(resp == null || device == null)
            return ;

        if(mView.getIvAvatar() == null) {
            return ;
        }

        String path = null;

        // A null path leaves the url null, so the loader falls back to the placeholder or error
        // drawable.
        if(resp.path != null) {
            path = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, resp.path);
        }

        // The cache key joins the id with upload_time. If getId() gives 7 and upload_time is "X",
        // the key is "7X", and a new upload time forces a fresh download. A null upload_time gives
        // just "7".
        String uuid = resp.getId() + (resp.upload_time == null ? "" : resp.upload_time);

        // The download is sent with the API session cookie.
        ImageLoader.getInstance().newBuilder(mView.getContext())
                .url(path)
                .cacheKey(uuid)
                .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .placeholder(R.drawable.video_default_ic)
                .error(R.drawable.video_default_ic)
                .into(mView.getIvAvatar());

        TextView tvNickName = mView.getTvNickName();
        if(tvNickName != null)
            tvNickName.setText(device.nickname);
        TextView tvTips = mView.getTvTips();
        if(tvTips != null)
            tvTips.setText(R.string.video_chat_answer_intvite_tip);
    }

    @Override
    public void handUp() {
        LogHelper.info("开始接听、、、、");
        // The room is marked as in a call before the chat activity starts, so that state is
        // already set when the activity comes up.
        VideoConfig.getInstance().setOnTalking(true, roomId);

        VibrateHelp.vSimple(mView.getActivity(), 60);

        // Cancelling the timer keeps the one-minute task from hanging up after the call has been
        // answered.
        if(timer != null) {
            timer.cancel();
        }

        enterVideoChat();
    }

    private void enterVideoChat() {
        LogHelper.info("接听类型：单聊");

        // Only roomId, deviceId, userName, token and did are passed on; roomType and startMan stay
        // with this screen.
        Intent intent = new Intent(mView.getContext(), AnyChatVideoChatActivity.class);

        intent.setAction("lanlerio.act.action.Answer");
        intent.putExtra("lanlerio.io.RoomId", roomId);
        intent.putExtra("lanlerio.io.DeviceId", deviceId);
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.Token", token);
        intent.putExtra("lanlerio.io.did", deviceDid);

        LogHelper.info("开始进入聊天界面");
        mView.getActivity().startActivity(intent);

        // The answer screen finishes right after starting the chat, so back navigation does not
        // return to it.
        exit();
    }

    @Override
    public void rejectCall() {
        // Only roomType "0" tells the device that the call was rejected. This method does not
        // close the screen for any room type.
        if("0".equals(roomType)) {
            //通知设备端，挂断掉了这个接听
            String loginName = mView.getApp().getCurrentUser().loginname;

            String[] split = roomId.split("\\_");
            if(split.length < 1)
                return ;
            if(TextUtils.isEmpty(split[0]))
                return ;

            // The command goes to the device id taken from the front of roomId and carries the
            // user's login name and the full roomId.
            String res = CommandUrls.buildCommandD163(split[0], roomType,
                    loginName, roomId);
            LogHelper.info("视频编辑挂断指令：" + res);
            DeviceEvent.postMessage(res);
        }
    }

    /**
     * 挂断。
     */
    @Override
    public void handOff() {
        VibrateHelp.vSimple(mView.getActivity(), 60);

        if(timer != null) {
            timer.cancel();
        }

        // If notifications are disabled, the room-check service is asked to resume. If they are
        // enabled, the pending video notification is cancelled instead.
        if (!PermissionUtils2.areNotificationsEnabled(mView.getActivity())) {
            notifyResumeCheckRoomService(mView.getActivity());
        }else {
            AppHelper.cancelVideoNotification(mView.getContext());
        }

        mView.finish();
    }

    /**
     * The "action.room.check.resume" action is delivered to VideoRoomCheckService through
     * startService.
     */
    private void notifyResumeCheckRoomService(Context context) {
        Intent intent = new Intent(context, VideoRoomCheckService.class);
        intent.setAction("action.room.check.resume");
        context.startService(intent);
    }

    private void exit() {
        mView.finish();
    }

    /**
     * Returns the value read from the launching intent in onCreate, which is null until onCreate
     * has run.
     */
    @Override
    public String getToken() {
        return token;
    }
}
