/*
 * Runs the call screen from permission to finish. Once permissions are granted and the base has
 * set up the SDK, onPermissionGrant asks the presenter to join the room. enableToOperate then
 * reveals the controls, and startCountTime starts a once-a-second timer on handler. Hang-up, a
 * phone state change and the time limit all leave through mAction.intendToLeave. finish saves the
 * record with the start time kept by enableToOperate, and onDestroy removes the pending timer so
 * it stops posting.
 */
package com.lanlerio.aqsh.ui.fun.videojh.ry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.SingleVideoViewManager;
import com.lanlerio.im.base.IVideoChatAction;
import com.lanlerio.im.base.IVideoChatView;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

/**
 * 监护视频界面（融云）: the guardian video screen for RongCloud devices, opened by VideoJhPresenter
 * once the IM connection is up. The parent watches the watch's camera: once the room is joined
 * the parent's own camera and microphone are turned off, and the watch's sound can be muted by
 * unsubscribing its audio. The call is recorded when the screen finishes.
 */
@Router("video_jh/ry")
public class VideoJhRYActivity extends VideoChatBaseActivity<IVideoChatAction> implements IVideoChatView {

    private ImageView hangupView, closeAudioView;
    private AppCompatCheckBox switchCameraCheckBox;
    private View videoContainer;
    private TextView waitingTipsView, callTimeText;
    private IVideoViewManager renderViewManager;
    /*是否静音*/
    private boolean audioClosed;
    /**
     * Set only on the first enableToOperate and left at 0 if the controls were never enabled; it
     * is the value finish passes to saveJhRecord.
     */
    private long operationStartTime;
    /**
     * Guards enableToOperate so the controls and the camera and mic calls run once per screen.
     */
    private boolean operationEnabled;

    /**
     * 300 is only the starting value; initViews replaces it from the preference.
     */
    private int timeLimitSeconds = 300, elapsedSeconds = 0;
    /**
     * Created with the activity on the main thread; every timer tick and tip change below is
     * posted to it.
     */
    private Handler handler = new Handler();

    /**
     * Runs once a second while the call is live: shows the elapsed time as mm:ss, warns 30 s
     * before the limit and leaves the room when it is reached.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Each tick adds one second before formatting: 75 gives 1 and 15 and is shown as
            // 01:15. One-digit parts get a leading zero, and minutes past 99 show three digits.
            String minuteStr = String.valueOf(elapsedSeconds / 60);
            String secondStr = String.valueOf(elapsedSeconds % 60);
            if (minuteStr.length() == 1) {
                minuteStr = "0" + minuteStr;
            }
            if (secondStr.length() == 1) {
                secondStr = "0" + secondStr;
            }
            if (callTimeText != null) {
                callTimeText.setVisibility(View.VISIBLE);
                callTimeText.setText(minuteStr + ":" + secondStr);
            }
            // Posting the next tick here is what keeps the loop going; it continues past the limit
            // until onDestroy removes it.
            if (handler != null) {
                countTingLoop();
            }
            // With a 5-minute preference the limit is 300, so the warning comes at 270 (04:30) and
            // leaving starts at 300 (05:00). Both are exact matches, checked once per tick.
            if (elapsedSeconds == timeLimitSeconds - 30) {
                showShortToast(R.string.over_time_tip);
            }
            if (elapsedSeconds == timeLimitSeconds) {
                mAction.intendToLeave();
            }
        }
    };

    private void countTingLoop() {
        handler.postDelayed(timerRunnable, 1000);
    }

    @Override
    public void enableToOperate() {
        // Only the first call counts; its time is the start of the record saved in finish.
        if (operationEnabled) {
            return;
        }
        if (operationStartTime == 0) {
            operationStartTime = System.currentTimeMillis();
        }
        operationEnabled = true;
        // The camera switch is shown and enabled only for devices with multiple units; otherwise
        // it stays as the layout left it.
        if (DeviceStatusUtils.hasMultipleUnits(getApp().getCurrentDevice())) {
            switchCameraCheckBox.setVisibility(View.VISIBLE);
            switchCameraCheckBox.setEnabled(true);
        }
        videoContainer.setVisibility(View.VISIBLE);
        closeAudioView.setVisibility(View.VISIBLE);
        // Guardian video: the watch is only watched, so this side sends neither picture nor sound.
        mAction.onCameraClose(true);
        mAction.onToggleMic(true);
    }

    @Override
    public void finish() {
        // The record is saved on every finish, whatever path ended the call, a denied permission
        // included.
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
        // The preference value is in minutes.
        timeLimitSeconds = AppUtils.getBroadcastInterval(PreferenceStore.getInstance(getContext())) * 60;
        videoContainer = findViewById(R.id.video_chat_act_single_video_container);
        switchCameraCheckBox = findViewById(R.id.menu_switch);
        closeAudioView = findViewById(R.id.act_video_jh_close_audio);
        callTimeText = findViewById(R.id.call_time_tips);
        hangupView = findViewById(R.id.act_video_chat_iv_hangup);
        waitingTipsView = findViewById(R.id.call_waiting_tips);
        ViewGroup renderRootView = findViewById(R.id.act_video_single_chat_root_view);
        renderViewManager = new SingleVideoViewManager();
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
                // audioClosed tracks whether the watch's audio is unsubscribed; the cast holds
                // because getAction returns a VideoChatPresenter.
                if (!audioClosed) {
                    LogHelper.info("关闭声音");
                    ((VideoChatPresenter) mAction).unsubscribeAudio();
                    audioClosed = true;
                } else {
                    LogHelper.info("打开声音");
                    ((VideoChatPresenter) mAction).subscribeAudio();
                    audioClosed = false;
                }
                updateColseAudioSrc(audioClosed, closeAudioView);
            }
        });
    }

    /**
     * Back is swallowed. The call ends through hang-up, a phone call, the time limit or the
     * presenter.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public IVideoChatAction getAction() {
        return new VideoChatPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_jh_ry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info("融云监护视频界面初始化");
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
        // Every phone state change ends the call; the value of phoneState is not looked at.
        if (mAction != null) {
            mAction.intendToLeave();
        }
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        // Without the permissions there is no call, so finish runs at once, which still saves a
        // record with whatever start time is kept.
        finish();
    }

    @Override
    protected void onPermissionGrant() {
        // The base initialises the RongCloud SDK; the room is joined only after that.
        super.onPermissionGrant();
        if (mAction != null) {
            mAction.joinRoom();
        }
    }

    @Override
    public void showMsg(final String info) {
        // May be called off the UI thread. Empty or null text shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The custom layout centres the text; the toast made by makeText keeps only its
                // duration and is given this view instead.
                if (!TextUtils.isEmpty(info)) {
                    Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.act_video_chat_toast_view, null);
                    TextView tv = layout.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    tv.setText(info);
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Four steps are posted on handler in order. The time text is hidden until the first tick
     * shows 00:01, and the waiting tip changes to the connected text. That tip is hidden after 3
     * s, and the first tick comes 1 s after this call.
     */
    @Override
    public void startCountTime() {
        handler.post(new Runnable() {
            @Override
            public void run() {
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
