/*
 * Screen for a group video call. initViews binds the controls and creates a GroupVideoViewManger
 * on the video container. It also forwards hang-up, camera, mic and hands-free taps to the
 * IVideoGroupChatAction, which joins the room once permissions are granted. The action calls back
 * through the view methods: enableToOperate unlocks the controls, startCountingTime shows the
 * connected tip and starts a once-a-second clock, and showMsg shows toasts. When maxLengthTime is
 * positive, the clock warns 30 seconds before the limit and then asks the action to leave.
 * onDestroy removes the pending tick and clears the handler so a tick cannot reschedule itself.
 */
package com.lanlerio.im.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import cn.rongcloud.rtc.stream.local.RongRTCCapture;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.GroupVideoViewManger;
import com.lanlerio.im.VideoViewLayout;
import com.lanlerio.im.ViewClickVibrate;
import com.lanlerio.im.action.VideoGroupChatAction;
import com.lanlerio.im.base.IVideoGroupChatAction;
import com.lanlerio.im.base.IVideoGroupChatView;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.VideoUtils;
import com.lanlerio.util.log.LogHelper;

/**
 * 视频会议界面
 */
@Router(value = {"security/videoGroupChat"})
public class VideoGroupChatActivity extends VideoChatBaseActivity<IVideoGroupChatAction> implements IVideoGroupChatView {
    private static final String TAG = "VideoChatActivity";
    private AppCompatCheckBox btnSwitchCamera;
    private AppCompatCheckBox cbCloseCamera;
    private AppCompatCheckBox cbHandsFree;
    private AppCompatCheckBox cbMuteMic;
    private ImageView ivHangUp;
    private GroupVideoViewManger renderViewManager;
    private TextView textViewTime;
    private VideoViewLayout videoViewLayout;
    private TextView waitingTips;

    // Set on the first enableToOperate call, so later calls leave the user's toggle states alone.
    private boolean isInit;

    @Override
    public void enableToOperate() {
        // Only the first call sets defaults: camera on (checked), mic not muted (unchecked) and
        // hands-free on (checked); the switch-camera button is only enabled.
        if (!isInit) {
            isInit = true;
            cbCloseCamera.setEnabled(true);
            cbCloseCamera.setChecked(true);
            cbMuteMic.setEnabled(true);
            cbMuteMic.setChecked(false);
            cbHandsFree.setEnabled(true);
            cbHandsFree.setChecked(true);
            btnSwitchCamera.setEnabled(true);
        }
    }

    @Override
    public GroupVideoViewManger getRenderViewManager() {
        return renderViewManager;
    }

    // Created while the activity object is built, so its posts run on the main thread; set to null
    // in onDestroy to stop the clock.
    private Handler handler = new Handler();
    // Elapsed seconds, counted up by each tick once startCountingTime starts the loop.
    private int time = 0;
    // Each tick bumps time and shows it as mm:ss; for example, time 75 gives m 1 and s 15, shown
    // as 01:15. Minutes above 99 show three digits, so 6000 shows 100:00.
    private Runnable timeCountRunnable = new Runnable() {
        @Override
        public void run() {
            time++;

            int m = time / 60;
            int s = time % 60;
            String minute = String.valueOf(m);
            String second = String.valueOf(s);
            if(minute.length()==1){
                minute = "0"+minute;
            }
            if(second.length()==1){
                second = "0"+second;
            }
            String timeStr = minute+":"+second;
            textViewTime.setText(timeStr);
            // With maxLengthTime 300, the over-time tip appears at 270 and stays, and from 300 on
            // every tick asks the action to leave; a limit of 0 or less means no limit.
            if(maxLengthTime > 0){
                if(time >= maxLengthTime) {
                    mAction.intendToLeave();
                } else if(time >= maxLengthTime - 30) {
                    if(waitingTips.getVisibility() != View.VISIBLE) {
                        waitingTips.setText(R.string.over_time_tip);
                        waitingTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Once onDestroy has nulled the handler, the tick does not post itself again.
            if(handler != null) {
                countTingLoop();
            }
        }
    };

    // Schedules the next tick one second out; each call adds one more pending post.
    private void countTingLoop() {
        handler.postDelayed(timeCountRunnable, 1000);
    }

    @Override
    public TextView getWaitingTips() {
        return waitingTips;
    }

    @Override
    public void initViews(Intent intent) {
        btnSwitchCamera = findViewById(R.id.menu_switch);
        textViewTime = findViewById(R.id.call_time);

        ivHangUp = findViewById(R.id.act_video_group_chat_iv_hangup);

        cbCloseCamera = findViewById(R.id.act_video_group_chat_cb_close_camera);
        cbHandsFree = findViewById(R.id.act_video_group_chat_cb_handsfree);
        cbMuteMic = findViewById(R.id.act_video_group_chat_cb_mute);
        waitingTips = findViewById(R.id.call_waiting_tips);

        videoViewLayout = findViewById(R.id.act_video_chat_video_container);
        renderViewManager = new GroupVideoViewManger();
        // Binds the manager to the video container and the app's current user;
        // getRenderViewManager hands this same instance to the action.
        renderViewManager.init(this, videoViewLayout, getApp().getCurrentUser());

        ivHangUp.setOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                LogHelper.info("执行离开动作");
                mAction.intendToLeave();
            }
        });

        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraSwitch();
            }
        });

        // Checked means the camera is on. The label flips between the close and open texts, and
        // the action gets the inverse as isStop.
        cbCloseCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if(cb.isChecked()) {
                    LogHelper.info("开启摄像头");
                    cb.setText(R.string.act_video_chat_txt_close_camera);
                } else {
                    LogHelper.info("关闭摄像头");
                    cb.setText(R.string.act_video_chat_txt_open_camera);
                }
                mAction.onCameraClose(!cb.isChecked());
            }
        });

        // Checked means muted, passed straight to the action as isStop.
        cbMuteMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mAction.onToggleMic(cb.isChecked());
            }
        });

        // Checked means hands-free on, passed straight to the action.
        cbHandsFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mAction.onHandsFree(cb.isChecked());
            }
        });

        // 注册电话状态监听器
        mAction.registeredPhoneStateListener();

        initVDCT();
    }

    /**
     * 自定摄像头切换
     */
    public void onCameraSwitch() {
        // Swaps the capture camera directly through RongRTCCapture's shared instance, without
        // going through the action.
        RongRTCCapture.getInstance().switchCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoUtils.init(this);
        LogHelper.info("群聊界面初始化");
    }

    @Override
    protected void onDestroy() {
        if(handler != null) {
            handler.removeCallbacks(timeCountRunnable);
            handler = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        // A denied permission closes the screen instead of joining the room.
        finish();
    }

    @Override
    protected void onPermissionGrant() {
        super.onPermissionGrant();
        LogHelper.info("onPermissionGrant()：开始进入房间");
        // Joining waits for granted permissions; the null check skips it while no action exists.
        if(mAction != null)
            mAction.joinRoom();
    }

    @Override
    public void onPhoneStateChange(int state) {
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        // Any state reported here ends the call; the state value itself is not checked.
        if(mAction != null)
        mAction.intendToLeave();
    }

    // Back is ignored. The call ends only through hang-up, the time limit, a phone state change or
    // denied permissions.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogHelper.info("群聊界面初始化完成");
    }

    @Override
    public void showMsg(final String msg) {
        // Callers may be off the UI thread, so the toast is built inside runOnUiThread; null or
        // empty text shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(msg)) {
                    Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
                            getApplicationContext()).inflate(R.layout.act_video_chat_toast_view,
                            null);
                    TextView tv = ((TextView) linearLayout
                            .findViewById(R.id.act_video_chat_toast_view_tv_msg));
                    // 更新数据
                    tv.setText(msg);
                    // 显示Toast控件在屏幕中央
                    t.setView(linearLayout);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }
        });
    }

    @Override
    public void startCountingTime() {
        // Sets the connected text now, hides the tip after 3 seconds, then starts the clock. Each
        // call starts another tick chain, so the clock moves in one-second steps only while a
        // single chain runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(waitingTips != null)
                waitingTips.setText(R.string.act_video_chat_txt_connected);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(waitingTips != null)
                waitingTips.setVisibility(View.INVISIBLE);
            }
        }, 3000);

        countTingLoop();
    }

    @Override
    public IVideoGroupChatAction getAction() {
        // Builds a new action bound to this view each time it is called.
        return new VideoGroupChatAction(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_group_chat;
    }
}
