/*
 * One-to-one video call screen. initViews binds the call controls, builds a SingleVideoViewManager
 * over the root view, and wires each control to the VideoChatAction from getAction. The room is
 * joined only after permissions are granted, and a denial closes the screen. enableToOperate
 * unlocks the controls, and startCountTime starts a one-second Handler loop. That loop counts
 * elapsed seconds, shows them as mm:ss, warns in the last 30 seconds before maxLengthTime and
 * leaves at it. Hang-up, a phone state change and the time limit all leave through intendToLeave,
 * and back is ignored.
 */
package com.lanlerio.im.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import cn.rongcloud.rtc.stream.local.RongRTCCapture;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.SingleVideoViewManager;
import com.lanlerio.im.action.VideoChatAction;
import com.lanlerio.im.base.IVideoChatAction;
import com.lanlerio.im.base.IVideoChatView;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.util.log.LogHelper;

/**
 * 单聊页面
 */
@Router("security/videoChat")
public class VideoChatActivity extends VideoChatBaseActivity<IVideoChatAction> implements IVideoChatView {
    /**
     * Guards enableToOperate so the initial control states are applied only on the first call and
     * not reset on later calls.
     */
    private boolean isInit;//是否已经初始化
    private AppCompatCheckBox btnSwitchCamera;
    private ImageView ivHangUp;
    private AppCompatCheckBox cbCloseCamera;
    private AppCompatCheckBox cbMuteMic;
    private AppCompatCheckBox cbHandsFree;
    private TextView waitingTips;
    private TextView textViewTime;
    /**
     * Created on the main thread with the activity. It runs the timer's UI posts, and onDestroy
     * removes the pending timer runnable from it.
     */
    private Handler handler = new Handler();
    private IVideoViewManager renderViewManager;

    @Override
    public IVideoViewManager getRenderViewManager() {
        return renderViewManager;
    }

    @Override
    public TextView getWaitingTips() {
        return waitingTips;
    }

    /**
     * Elapsed call seconds, raised by one per tick. It is never reset, so it counts per activity
     * instance.
     */
    private int time = 0;//计时器时间

    @Override
    public void enableToOperate() {
        if (!isInit) {
            isInit = true;
            //可操作
            cbCloseCamera.setEnabled(true);
            // Initial states: camera checked (on), mic unchecked, hands-free checked. setChecked
            // does not fire the click listeners, so the action is not called here.
            cbCloseCamera.setChecked(true);

            cbMuteMic.setEnabled(true);
            cbMuteMic.setChecked(false);

            cbHandsFree.setEnabled(true);
            cbHandsFree.setChecked(true);

            btnSwitchCamera.setEnabled(true);
        }
    }




    /**
     * 显示toast具体的内容
     */
    @Override
    public void showMsg(final String msg) {

        // Posts to the UI thread so callers on any thread can use it. Null or empty text shows
        // nothing, and a custom layout centred on screen replaces the default toast view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    Toast toast = Toast.makeText(
                            getApplicationContext(), msg, Toast.LENGTH_LONG
                    );
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.act_video_chat_toast_view, null);
                    //设置显示文本
                    TextView textView = layout.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    textView.setText(msg);
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info("单聊界面初始化完成");
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing the pending tick ends the self-rescheduling timer loop, so it cannot reach
            // the action after the activity is gone.
            handler.removeCallbacks(timeCountRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info("单聊界面初始化");
    }

    @Override
    public void initViews(Intent intent) {
        btnSwitchCamera = findViewById(R.id.menu_switch);
        textViewTime = findViewById(R.id.call_time_tips);
        ivHangUp = findViewById(R.id.act_video_chat_iv_hangup);
        cbCloseCamera = findViewById(R.id.act_video_chat_cb_close_camera);
        cbMuteMic = findViewById(R.id.act_video_chat_cb_mute);
        cbHandsFree = findViewById(R.id.act_video_chat_cb_handsfree);
        waitingTips = findViewById(R.id.call_waiting_tips);

        ViewGroup viewGroup = findViewById(R.id.act_video_single_chat_root_view);
        renderViewManager = new SingleVideoViewManager();
        // The render manager is bound to the root container and the current user, and
        // getRenderViewManager hands it to the action.
        renderViewManager.init(VideoChatActivity.this, viewGroup, getApp().getCurrentUser());

        ivHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hang-up leaves through the action, the same path used by the time limit and by a
                // phone state change.
                mAction.intendToLeave();
            }
        });

        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraSwitch();
            }
        });

        cbCloseCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked means the camera is on. The label then offers to close it, and
                // onCameraClose receives the inverse, true meaning close.
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    LogHelper.info("开启摄像头");
                    cb.setText(R.string.act_video_chat_txt_close_camera);
                } else {
                    LogHelper.info("关闭摄像头");
                    cb.setText(R.string.act_video_chat_txt_open_camera);
                }

                mAction.onCameraClose(!cb.isChecked());
            }
        });


        cbMuteMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                // The box's checked state is passed to the action unchanged, and the hands-free
                // box below does the same.
                mAction.onToggleMic(cb.isChecked());
            }
        });


        cbHandsFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                mAction.onHandsFree(cb.isChecked());
            }
        });

        initVDCT();
    }

    /**
     * Back is swallowed, so the call can only be left by hang-up, the time limit or a phone state
     * change.
     */
    @Override
    public void onBackPressed() {
        // 阻塞掉back键
    }

    /**
     * 开始计时器
     */
    @Override
    public void startCountTime() {
        // 显示计时
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("显示计时");
                // Despite the log text, this hides the time view. The first tick a second later
                // makes it visible showing 00:01.
                if (textViewTime != null) textViewTime.setVisibility(View.INVISIBLE);
            }
        });

        // 显示提示
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("已接通");
                if (waitingTips != null) {
                    // The connected text shows at once and is hidden 3000 ms later. The over-time
                    // warning reuses this same view.
                    waitingTips.setText(getString(R.string.act_video_chat_txt_connected));
                }
            }
        });

        // 延迟隐藏提示
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingTips != null) waitingTips.setVisibility(View.INVISIBLE);
            }
        }, 3000);

        // The first tick fires after 1000 ms, and each tick schedules the next.
        countTingLoop();
    }

    private void countTingLoop() {
        handler.postDelayed(timeCountRunnable, 1000);
    }

    private Runnable timeCountRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: at time 75, m is "1" and s is "15", giving 01:15. At 3600 it reads 60:00,
            // because minutes never roll into hours, and three-digit minutes get no padding.
            time++;
            String m = String.valueOf(time / 60);
            String s = String.valueOf(time % 60);
            String timeCountTxt = (m.length() == 1 ? "0" + m : m) + ":" + (s.length() == 1 ? "0" + s : s);
            if (textViewTime != null) {
                textViewTime.setVisibility(View.VISIBLE);
                textViewTime.setText(timeCountTxt);
            }

            // A maxLengthTime of zero or less disables the limit. With 300, ticks 270 to 299 set
            // the over-time tip once (the visibility check stops repeats), and tick 300 leaves.
            // Ticks after that call intendToLeave again each second until the activity is
            // destroyed.
            if (maxLengthTime > 0) {
                if (time >= maxLengthTime) {
                    mAction.intendToLeave();
                } else if (time >= maxLengthTime - 30) {
                    if (waitingTips.getVisibility() != View.VISIBLE) {
                        waitingTips.setText(R.string.over_time_tip) ;
                        waitingTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            // handler is never reassigned in this class, so the loop runs until onDestroy removes
            // the pending runnable.
            if (handler != null) {
                countTingLoop();
            }
        }
    };

    /**
     * 切换摄像头
     */
    public void onCameraSwitch() {
        // 切换摄像头
        RongRTCCapture.getInstance().switchCamera();
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        // On denial the screen closes instead of joining the room.
        finish();
    }

    @Override
    protected void onPermissionGrant() {
        super.onPermissionGrant();
        LogHelper.info("onPermissionGrant()：开始进入房间");
        if (mAction != null) {
            // Joining waits for granted permissions; nothing in this class joins earlier.
            mAction.joinRoom();
        }
    }

    @Override
    public IVideoChatAction getAction() {
        return new VideoChatAction(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_chat;
    }

    @Override
    public void onPhoneStateChange(int newState) {
        // 手机拨打或接听电话时离开视频通话
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        // Any reported state change leaves the call; newState is not inspected.
        if (mAction != null) {
            mAction.intendToLeave();
        }
    }
}
