/*
 * Runs the screen of an active video call: it sizes the video area, shows the call timer and
 * forwards the call controls to a VideoChatPresenter. initViews computes the call limit, finds the
 * views, creates an AnyChatVideoManager that renders into the root container and binds each
 * control to a presenter method. enableToOperate turns the controls on once, with the camera and
 * hands-free checked and mute unchecked. When startCountTime is called, timerTask ticks once a
 * second on handler, shows mm:ss, warns 30 seconds before the limit and calls overTime at it;
 * onDestroy removes pending ticks.
 */
package com.lanlerio.anychatcall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.lanlerio.anychatcall.answer.VideoChatPresenter;
import com.lanlerio.anychatcall.videochat.AnyChatVideoManager;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoChatAction;
import com.lanlerio.im.base.IVideoChatView;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

/**
 * 视屏通话界面，主要负责展示视屏通话的效果，在线时长统计，以及一些视频的开关等
 */
public class AnyChatVideoChatActivity extends VideoChatBaseActivity<IVideoChatAction> implements IVideoChatView {

    /*
     * VIEW 定义
     */

    private TextView callTimeView;
    private TextView waitingTipsView;
    private ImageView hangupView;
    private AppCompatCheckBox muteCheckBox;
    private AppCompatCheckBox cameraCheckBox;
    private AppCompatCheckBox handsFreeCheckBox;
    private AppCompatCheckBox menuSwitchView;
    private TextView debugView;

    /**
     * Created in initViews and handed out through getRenderViewManager.
     */
    private IVideoViewManager renderViewManager;

    /*
     * 业务逻辑
     */
    /**
     * 操作是否使能
     */
    private boolean operationEnabled;

    /**
     * new Handler() binds to the looper of the thread that constructs the activity, the main
     * thread, so timerTask and the posted view updates run there.
     */
    private Handler handler = new Handler();

    /**
     * 按屏幕宽度调整视频区域的尺寸
     *
     * @param landOrNot true:高度为宽度的 6/5; false:高度与宽度相同
     */
    private void adjustVideoLayout(boolean landOrNot) {
        RelativeLayout mSmallVideoViewLay = (RelativeLayout) findViewById(R.id.any_lay);
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int configWidth = dm.widthPixels;
        ViewGroup.LayoutParams params = mSmallVideoViewLay.getLayoutParams();
        params.width = configWidth;
        if (landOrNot) {
            // Integer math truncates: a 1080-pixel-wide screen gives 1080 * 6 / 5 = 1296, and a
            // 1081-pixel one gives 6486 / 5 = 1297.
            params.height = configWidth * 6 / 5;
        } else
            params.height = configWidth * 1;

        mSmallVideoViewLay.setLayoutParams(params);
    }


    /**
     * 计时
     */
    private int elapsedSeconds = 0;

    /**
     * 最长时间
     */
    private int maxSeconds = 60 *  5;

    /**
     * Each run counts one second of call time, updates the label and reschedules itself through
     * countTingLoop.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Incremented before formatting, so the first tick, one second after startCountTime,
            // shows 00:01.
            elapsedSeconds++;

            // Each part is zero-padded to two digits: 125 seconds gives "2" and "5", shown as
            // 02:05; minutes past 99 show with three digits.
            String minutes = String.valueOf(elapsedSeconds / 60);
            String seconds = String.valueOf(elapsedSeconds % 60);
            String countText;
            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }

            if (seconds.length() == 1) {
                seconds = "0" + seconds;
            }
            countText = minutes + ":" + seconds;

            if (AnyChatVideoChatActivity.this.callTimeView != null) {
                // Made visible here because startCountTime hides the label until the first tick.
                AnyChatVideoChatActivity.this.callTimeView.setVisibility(View.VISIBLE);
                AnyChatVideoChatActivity.this.callTimeView.setText(countText);
            }

            if (handler != null) {
                // The next tick is posted before the limit checks, so ticking goes on after
                // overTime until onDestroy removes timerTask.
                countTingLoop();
            }


            // Exact equality makes the warning fire on one tick only: with a 300-second limit it
            // shows at 270 seconds. A limit of 30 seconds or less never matches, because the count
            // starts at 1.
            if (elapsedSeconds == maxSeconds - 30) {
                // 将要时间过了
                showShortToast(R.string.over_time_tip);
            }

            // Also exact equality, so overTime is called once, at 300 seconds with a 300-second
            // limit.
            if (elapsedSeconds == maxSeconds) {
                mAction.overTime();
            }

        }
    };

    private void countTingLoop() {
        // Each call queues one more tick one second later; startCountTime and timerTask itself are
        // the callers here.
        handler.postDelayed(timerTask, 1000);
    }

    @Override
    public void enableToOperate() {
        // The flag makes this a one-time switch, so later calls leave the user's choices alone.
        if (!operationEnabled) {
            operationEnabled = true;
            cameraCheckBox.setEnabled(true);
            cameraCheckBox.setChecked(true);
            muteCheckBox.setEnabled(true);
            muteCheckBox.setChecked(false);
            handsFreeCheckBox.setEnabled(true);
            handsFreeCheckBox.setChecked(true);
            menuSwitchView.setEnabled(true);
        }
    }

    @Override
    public IVideoViewManager getRenderViewManager() {
        return renderViewManager;
    }

    @Override
    public TextView getWaitingTips() {
        return waitingTipsView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_any_video_chat;
    }

    @Override
    public IVideoChatAction getAction() {
        return new VideoChatPresenter(this);
    }

    @Override
    public void initViews(Intent intent) {
        // adjustVideoLayout looks up its own view, so it can run before the view fields are set.
        adjustVideoLayout(true);
        // The limit is the broadcast interval in minutes: an interval of 5 gives 60 * 5 = 300
        // seconds, replacing the initial value.
        maxSeconds = 60 * AppUtils.getBroadcastInterval(PreferenceStore.getInstance(getContext()));

        menuSwitchView = (AppCompatCheckBox) findViewById(R.id.menu_switch);
        callTimeView = (TextView) findViewById(R.id.call_time_tips);
        hangupView = (ImageView) findViewById(R.id.act_video_chat_iv_hangup);
        cameraCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_close_camera);
        muteCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_mute);
        handsFreeCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_handsfree);
        waitingTipsView = (TextView) findViewById(R.id.call_waiting_tips);
        debugView = (TextView) findViewById(R.id.debug_text);
        ViewGroup container = (ViewGroup) findViewById(R.id.act_video_single_chat_root_view);
        renderViewManager = new AnyChatVideoManager();
        // The manager renders the video into the root container for the current user.
        renderViewManager.init(this, container, getApp().getCurrentUser());

        // bindView事件

        hangupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.intendToLeave();
            }
        });

        menuSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.onCameraSwitch();
            }
        });

        cameraCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box means the camera is on, so the presenter receives the inverse:
                // unchecking it calls onCameraClose(true) and shows the open-camera label.
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    LogHelper.info("开启摄像头");
                    checkBox.setText(R.string.act_video_chat_txt_close_camera);

                } else {
                    LogHelper.info("关闭摄像头");
                    checkBox.setText(R.string.act_video_chat_txt_open_camera);
                }
                mAction.onCameraClose(!checkBox.isChecked());
            }
        });

        muteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // The mute and hands-free boxes both pass their new checked state straight to the
                // presenter.
                mAction.onToggleMic(checkBox.isChecked());
            }
        });

        handsFreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                mAction.onHandsFree(checkBox.isChecked());
            }
        });

        debugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.debugClick();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info("单聊界面初始化");

    }

    @Override
    protected void onDestroy() {
        // Removes queued timerTask runs so that no tick fires after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroy();

    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        // A denied permission closes the call screen after the base handling.
        finish();
    }

    @Override
    protected void onPermissionGrant() {
        // The presenter is asked for getSignStr only once it exists.
        if (mAction != null) {
            this.mAction.getSignStr();
        }
    }

    /**
     * Left empty so the back key does nothing; the call is left through the hang-up button or
     * through the presenter.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPhoneStateChange(int state) {
        // The state value is not inspected; every callback asks the presenter to leave the call.
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        if (this.mAction != null) {
            this.mAction.intendToLeave();
        }
    }

    @Override
    protected void initRongYunSDK() {

    }

    /**
     * Each time the activity comes back from being stopped, mute is reset to unchecked, the same
     * state enableToOperate sets.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The checkbox is reset and the presenter is told through onToggleMic.
        muteCheckBox.setChecked(false);
        mAction.onToggleMic(muteCheckBox.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info("单聊界面初始化完成");
    }

    @Override
    public void showMsg(final String msg) {
        // Posted to the UI thread so the toast is built there whatever thread calls showMsg; a
        // null or empty message shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)){
                    Toast toastStart = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    // The custom layout is inflated without a parent, filled with the message and
                    // shown centred for the long duration.
                    LinearLayout toastView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.act_video_chat_toast_view, null);
                    TextView tvMsg = (TextView) toastView.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    tvMsg.setText(msg);
                    toastStart.setView(toastView);
                    toastStart.setGravity(Gravity.CENTER, 0, 0);
                    toastStart.show();
                }

            }
        });
    }

    @Override
    public void startCountTime() {
        // The three posts run in order on handler. The timer label is hidden until timerTask's
        // first tick shows it; the tips view switches to the connected text and is hidden three
        // seconds later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("显示计时");
                if (callTimeView != null) {
                    callTimeView.setVisibility(View.INVISIBLE);
                }
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("已接通");
                if (waitingTipsView != null) {
                    waitingTipsView.setText(AnyChatVideoChatActivity.this.getString(R.string.act_video_chat_txt_connected));
                }
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingTipsView != null) {
                    waitingTipsView.setVisibility(View.INVISIBLE);
                }
            }
        }, 3000);
        // Schedules the first tick one second from now.
        countTingLoop();
    }

}
