/*
 * Runs the guardian video-call screen: it builds the views, forwards button taps and phone-state
 * changes to a VideoJhBRPresenter, and shows the call timer. The presenter drives it back through
 * startCountTime, enableToOperate, showMsg and finish once the remote side joins or the call ends.
 * A single main-thread Handler carries the timer, which ticks once a second and asks the presenter
 * to end the call when the configured limit is reached.
 */
package com.lanlerio.aqsh.ui.fun.videojh.br;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.anychatcall.videochat.AnyChatVideoManager;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoChatAction;
import com.lanlerio.im.base.IVideoChatView;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

/**
 *   监护视频界面
 */
@Router("video_jh/br")
public class VideoJhBRActivity extends VideoChatBaseActivity<IVideoChatAction> implements IVideoChatView {

    private TextView debugText;
    private ImageView hangupView, closeAudioView, rotateView;
    private AppCompatCheckBox switchCameraCheckBox;
    private View videoContainer;
    private TextView waitingTipsView, callTimeText;
    /**
     * Created in initViews and handed to the presenter through getRenderViewManager.
     */
    private IVideoViewManager renderViewManager;
    /*是否静音*/
    private boolean audioClosed;
    /**
     * Set on the first enableToOperate and passed to saveJhRecord on finish; it stays 0 if the
     * remote side never joined.
     */
    private long operationStartTime;
    /**
     * Makes enableToOperate run its setup only once per screen.
     */
    private boolean operationEnabled;

    /**
     * Default limit in seconds; initViews overwrites it with the stored interval in minutes times
     * 60.
     */
    private int timeLimitSeconds = 300, elapsedSeconds = 0;
    private Handler handler = new Handler();

    /**
     * One tick of the call timer: it advances the count, shows it as mm:ss and posts itself again,
     * so it runs until onDestroy removes it. For example, 65 elapsed seconds give "01" and "05",
     * shown as "01:05". With a 300-second limit, the warning toast shows at 270 and the
     * presenter's overTime runs at 300.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            String minuteStr = String.valueOf(elapsedSeconds / 60);
            String secondStr = String.valueOf(elapsedSeconds % 60);
            // Only single digits are padded, so minutes past 99 show with three digits.
            if (minuteStr.length() == 1) {
                minuteStr = "0" + minuteStr;
            }
            if (secondStr.length() == 1) {
                secondStr = "0" + secondStr;
            }
            String timeString = minuteStr + ":" + secondStr;
            if (callTimeText != null) {
                callTimeText.setVisibility(View.VISIBLE);
                callTimeText.setText(timeString);
            }
            if (handler != null) {
                countTingLoop();
            }
            if (elapsedSeconds == timeLimitSeconds - 30) {
                showShortToast(R.string.over_time_tip);
            }
            if (elapsedSeconds == timeLimitSeconds) {
                mAction.overTime();
            }
        }
    };


    /**
     * Mutes the remote party's audio through the presenter and records the state used by the mute
     * button.
     */
    private void closeAudio() {
        ((VideoJhBRPresenter) mAction).muteAudio();
        audioClosed = true;
    }

    /**
     * Turns off the local camera through the render manager as soon as the call becomes operable.
     */
    private void closeCameraAndMute() {
        mAction.onCameraClose(true);
        mAction.onToggleMic(true);
    }


    private void openAudio() {
        if (audioClosed) {
            LogHelper.info("打开声音");
            ((VideoJhBRPresenter) mAction).unmuteAudio();
            audioClosed = false;
        }
    }

    /**
     * Sizes the video area to the full screen width; with time true the height is 6/5 of it, so a
     * 1080-pixel width gives a height of 1296, and otherwise it is square.
     */
    private void adjustRootLayout(boolean time) {
        RelativeLayout chatRoot = findViewById(R.id.any_lay);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams params = chatRoot.getLayoutParams();
        params.width = width;
        if (time) {
            params.height = 6 * width / 5;
        } else {
            params.height = width;
        }
        chatRoot.setLayoutParams(params);
    }

    /**
     * Schedules the next tick one second ahead; both startCountTime and each tick call this, which
     * keeps the loop going.
     */
    private void countTingLoop() {
        handler.postDelayed(timerRunnable, 1000);
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        finish();
    }


    @Override
    public void enableToOperate() {
        if (operationEnabled) {
            return;
        }
        if (operationStartTime == 0) {
            operationStartTime = System.currentTimeMillis();
        }
        operationEnabled = true;
        if (DeviceStatusUtils.hasMultipleUnits(getApp().getCurrentDevice())) {
            switchCameraCheckBox.setVisibility(View.VISIBLE);
            switchCameraCheckBox.setEnabled(true);
        }
        videoContainer.setVisibility(View.VISIBLE);
        closeAudioView.setVisibility(View.VISIBLE);
        rotateView.setVisibility(View.VISIBLE);
        closeCameraAndMute();

    }

    @Override
    public void finish() {
        saveJhRecord(operationStartTime);
        super.finish();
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
    public void initViews(Intent intent) {
        adjustRootLayout(true);
        timeLimitSeconds = AppUtils.getBroadcastInterval(PreferenceStore.getInstance(getContext())) * 60;
        videoContainer = findViewById(R.id.video_chat_act_single_video_container);
        switchCameraCheckBox = findViewById(R.id.menu_switch);
        closeAudioView = findViewById(R.id.act_video_jh_close_audio);
        rotateView = findViewById(R.id.iv_video_jh_rote);
        callTimeText = findViewById(R.id.call_time_tips);
        hangupView = findViewById(R.id.act_video_chat_iv_hangup);
        waitingTipsView = findViewById(R.id.call_waiting_tips);
        debugText = findViewById(R.id.debug_text);
        ViewGroup renderRootView = findViewById(R.id.act_video_single_chat_root_view);
        renderViewManager = new AnyChatVideoManager();
        renderViewManager.init(this, renderRootView, getApp().getCurrentUser());
        hangupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.intendToLeave();
            }
        });
        switchCameraCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCmdToSwitchCamera();
            }
        });

        closeAudioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between muted and unmuted, then refreshes the icon from the new state.
                if (!audioClosed) {
                    LogHelper.info("关闭声音");
                    closeAudio();
                } else {
                    openAudio();
                }
                //更新声音的图片
                updateColseAudioSrc(audioClosed, closeAudioView);
            }
        });
        rotateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoJhBRPresenter) mAction).rotateVideo();
            }
        });
        debugText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.debugClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }


    @Override
    public IVideoChatAction getAction() {
        return new VideoJhBRPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_jh_br;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info("单聊界面初始化");
    }

    @Override
    protected void initRongYunSDK() {
    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onPhoneStateChange(int phoneState) {
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        if (mAction != null) {
            mAction.intendToLeave();
        }
    }

    @Override
    protected void onPermissionGrant() {
        if (mAction != null) {
            mAction.getSignStr();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info("单聊界面初始化完成");
    }

    @Override
    public void showMsg(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(info)) {
                    Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.act_video_chat_toast_view, null);
                    TextView tv = layout.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    tv.setText(info);
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void startCountTime() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("显示计时");
                if (callTimeText != null) {
                    callTimeText.setVisibility(View.INVISIBLE);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("已接通");
                if (waitingTipsView != null) {
                    waitingTipsView.setText(R.string.video_chat_txt_connected_tips);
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
        countTingLoop();
    }
}
