/*
 * Runs an active one-to-one video call in a Juphoon media channel and turns the channel's state
 * into local and remote views inside a SingleVideoManager. refreshMediaState does the core work.
 * It runs once from initViews and again on each participant-join or property-change event,
 * starting or stopping the two canvases. Once both the local and the remote view exist, it enables
 * the controls and starts the timer. The timer ticks every second on a Handler, shows mm:ss, warns
 * 30 seconds before maxLengthTime and hangs up when it is reached. Each hang-up here goes through
 * CallHelper.leaveChannel, and the CONFERENCE_LEAVE event then makes the presenter leave. For the
 * dial action a call sound plays until connection, and the presenter gets a room id and an
 * answer-check timer.
 */
package com.lanlerio.jccall;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.JCMediaChannelParticipant;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.view.CallView;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.jcutils.SingleVideoManager;
import com.lanlerio.jccall.videochat.VideoRoomPresenter;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 1对1视频通话界面
 */
public class JcZXVideoChatActivity extends VideoChatBaseActivity<VideoRoomPresenter> implements CallView
{


    private TextView callTimeView;


    private Handler handler = new Handler();
    private ImageView hangUpButton;
    private AppCompatCheckBox muteCheckBox;
    private AppCompatCheckBox handsFreeCheckBox;
    private AppCompatCheckBox switchCheckBox;
    private String deviceId;
    private TextView tipsView;
    private AppCompatCheckBox cameraCheckBox;
    /**
     * Becomes true once, the first time both views are rendered. It keeps the timer from starting
     * twice and decides whether CONFERENCE_LEAVE reports room number 0.
     */
    private boolean connected;
    /**
     * True after the first remote view is added; later remote canvases only swap their surface
     * into that view.
     */
    private boolean remoteRendered;
    /**
     * True after the local view is first added; later camera openings swap in the new surface
     * instead of adding another view.
     */
    private boolean renderStarted;
    private IVideoViewManager renderViewManager;

    private PreferenceStore settings;

    private String remoteUserId;
    /**
     * Each canvas is non-null only while that video is rendered, and refreshMediaState compares it
     * with null to find start and stop transitions.
     */
    private JCMediaDeviceVideoCanvas localCanvas;
    private JCMediaDeviceVideoCanvas remoteCanvas;
    /**
     * Elapsed call seconds. Each timer tick adds one, and it is never reset in this class.
     */
    private int seconds = 0;
    private boolean isDialAction = false;

    private Runnable timerTask = new Runnable()
    {

        @Override
        public void run()
        {
            // For example, seconds 75 gives "01:15" and 605 gives "10:05". Values of 100 minutes
            // or more print three digits, because only single digits are padded.
            seconds++;
            String minutes = String.valueOf(seconds / 60);
            String second = String.valueOf(seconds % 60);
            if (minutes.length() == 1)
            {
                minutes = "0" + minutes;
            }
            if (second.length() == 1)
            {
                second = "0" + second;
            }

            String time = minutes + ":" + second;

            if (callTimeView != null)
            {
                callTimeView.setVisibility(View.VISIBLE);
                callTimeView.setText(time);
            }

            // 检查时间，到了时间则挂断
            if (0 < maxLengthTime)
            {
                if (seconds >= maxLengthTime)
                {
                    // The loop below keeps rescheduling after this; only stopCountTimer in
                    // onDestroy removes it.
                    hangUpCall();
                } else if (seconds >= (maxLengthTime - 30) && tipsView.getVisibility() != View.VISIBLE)
                {// 提前30s提示即将到达最大通话时间
                    tipsView.setText(R.string.over_time_tip);
                    tipsView.setVisibility(View.VISIBLE);
                }
            }

            if (handler != null)
            {
                // Each tick schedules the next one a second later, so the count follows Handler
                // delays rather than wall-clock time.
                countTingLoop();
            }
        }
    };

    /**
     * 挂断
     */
    private void hangUpCall()
    {
        // Every hang-up path in this screen only leaves the channel. The page ends later, through
        // the CONFERENCE_LEAVE event and the presenter.
        CallHelper.leaveChannel();
    }


    private void stopCountTimer()
    {
        if (handler != null)
        {
            // Removes only pending timer ticks; the one-shot tip runnables posted by
            // startCountTime are not removed.
            handler.removeCallbacks(timerTask);
        }
    }


    private void openLocalCamera()
    {
        cameraCheckBox.setChecked(true);
        cameraCheckBox.setText(R.string.act_video_chat_txt_close_camera);

        // The first opening adds the local view under the user's unique id with a display name.
        // Later openings reuse that view, swap in the new canvas surface and uncover the camera
        // area.
        if (!renderStarted) {
            renderStarted = true;

            String displayname = getSelfDisplayName();

            getRenderViewManager().setVideoView(true, getUniqueId(),displayname, localCanvas.getVideoView());
        }else {
            ((SingleVideoManager)getRenderViewManager()).replaceSurfaceView(getUniqueId(), localCanvas.getVideoView());
            setCameraClosed(false);
        }
    }




    private void refreshMediaState()
    {
        JCMediaChannel mediaChannel = JcCallManager.getInstance().mediaChannel;
        boolean inConference = false;
        List<JCMediaChannelParticipant> participants = null;

        // When no client exists, inConference stays false, so the else branch below tears down any
        // canvas still held.
        if (JcCallManager.getInstance().isClientCreated())
        {
            // 状态 2 表示已在会议中
            inConference = JcCallManager.getInstance().mediaChannel.getState() == 2;
            participants = mediaChannel.getParticipants();
        }

        if (inConference)
        {
            LogHelper.info("是否有视频流：" + mediaChannel.getUploadLocalVideo());
            // getUploadLocalVideo is the wanted state and localCanvas the current one; only a
            // mismatch starts or stops local video, so repeated events change nothing.
            if (mediaChannel.getUploadLocalVideo() && localCanvas == null)
            {
                // Render mode comes from the "RenderMode" preference, with 0 used when it is
                // unset.
                localCanvas = mediaChannel.getSelfParticipant().startVideo(settings.getIntOr("RenderMode", 0), 0);

                openLocalCamera();

            } else if (!mediaChannel.getUploadLocalVideo() && localCanvas != null)
            {
                mediaChannel.getSelfParticipant().stopVideo();
                //render local
                closeLocalCamera();
                localCanvas = null;
            }

            // The first participant whose user id differs from our own is taken as the remote
            // side; any others are ignored.
            JCMediaChannelParticipant testPar = null;
            if (participants != null)
            {
                Iterator iterator = participants.iterator();

                while (iterator.hasNext())
                {
                    JCMediaChannelParticipant participant = (JCMediaChannelParticipant) iterator.next();
                    if (!TextUtils.equals(participant.getUserId(), JcCallManager.getInstance().client.getUserId()))
                    {
                        testPar = participant;
                        break;
                    }

                }
            }

            if (testPar != null && testPar.isVideo())
            {
                // Remote video is restarted when none is rendered or when the remote participant
                // changed since the last refresh.
                if (this.remoteCanvas == null || !TextUtils.equals(testPar.getUserId(), this.remoteUserId))
                {

                    this.remoteCanvas = testPar.startVideo(settings.getIntOr("RenderMode", 0), 3);

                    Device device = getApp().getCurrentDevice();
                    // The remote view is labelled with the current device's did and nickname, not
                    // with the participant's user id.
                    addRemoteVideoView(device.did, device.nickname, true);

                    //render stop remote
                    this.remoteCanvas.customData = testPar;
                    // customData keeps the participant so its video can be stopped later, even
                    // after it has left the participant list.
                    this.remoteUserId = testPar.getUserId();
                }
            } else if (this.remoteCanvas != null)
            {
                ((JCMediaChannelParticipant) this.remoteCanvas.customData).stopVideo();
                //render remote stop
                stopRemoteVideo();
                this.remoteCanvas = null;
                remoteUserId = null;
            }
        } else
        {
            if (localCanvas != null)
            {
                //render local
                closeLocalCamera();
                localCanvas = null;
            }

            if (remoteCanvas != null)
            {
                //render remote stop
                stopRemoteVideo();
                remoteCanvas = null;
            }
        }

        // This runs on every refresh once both views exist. enableToOperate only touches disabled
        // boxes, and the connected flag keeps the ring stop and timer start to the first time.
        if (renderStarted && remoteRendered)
        {
            enableToOperate();
            if (!connected)
            {
                connected = true;

                if (isDialAction)
                {
                    //暂停铃声
                    MediaUtils.getInstance().stopAll();
                }
                startCountTime();
            }
        }

    }




    private String getSelfDisplayName()
    {
        // The name falls back in order: the role of the device for deviceId, then the user's login
        // name; any exception also returns the login name. deviceId is read in initViews before
        // the first refreshMediaState, so this lookup can see it.
        try
        {
            Device device = AQSHApplication.getInstance().getDeviceByDid(deviceId);
            if (device == null)
            {
                LogHelper.info("当前设备信息为空！");
                return getApp().getCurrentUser().loginname;
            }

            String name = device.role;
            if (TextUtils.isEmpty(name))
            {
                return getApp().getCurrentUser().loginname;
            } else
            {
                return name;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return getApp().getCurrentUser().loginname;
        }
    }


    private void stopRemoteVideo()
    {

    }


    private void closeLocalCamera()
    {
        // Mirrors openLocalCamera: the box shows the "open camera" label and the local view area
        // is covered, while the view itself stays in place.
        cameraCheckBox.setChecked(false);
        cameraCheckBox.setText(R.string.act_video_chat_txt_open_camera);
        setCameraClosed(true);
    }

    private void addRemoteVideoView(final String userId, final String name, final boolean image)
    {
        // Only the first remote view is added. Later calls swap the new canvas's surface into it.
        if (!remoteRendered)
        {
            remoteRendered = true;
            getRenderViewManager().addAndReplaceVideoView(false, userId, name, remoteCanvas.getVideoView(), image);
            // The extra info is hidden only when the first remote view is added, not on later
            // surface swaps.
            getRenderViewManager().hideBabyInfo();
        } else
        {
            ((SingleVideoManager) getRenderViewManager()).replaceSurfaceView(userId, remoteCanvas.getVideoView());
        }
    }

    /**
     * The empty body disables the back button, so the call can only be ended with the hang-up
     * button or by the events below.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void showMsg(final String msg)
    {
        // Posts to the UI thread so callers on other threads can use it. Null or empty messages
        // are skipped; others show as a long toast with a custom layout, centred on screen.
        runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        if (!TextUtils.isEmpty(msg))
                        {
                            Context mContext = getApplicationContext();
                            Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                            LayoutInflater inflater = LayoutInflater.from(mContext);
                            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.act_video_chat_toast_view, null);

                            TextView title = (TextView) layout.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                            title.setText(msg);
                            toast.setView(layout);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                }
        );
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_video_chat;
    }

    @Override
    public VideoRoomPresenter getAction()
    {
        return new VideoRoomPresenter(this);
    }

    @Override
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * 设置可操作
     */
    public void enableToOperate()
    {

        // Each box is set up only the first time it becomes enabled: camera on, mute off, speaker
        // on. Later calls leave any changes the user made.
        if (!cameraCheckBox.isEnabled())
        {
            cameraCheckBox.setEnabled(true);
            cameraCheckBox.setChecked(true);
        }

        if (!muteCheckBox.isEnabled())
        {
            muteCheckBox.setEnabled(true);
            muteCheckBox.setChecked(false);
        }
        if (!handsFreeCheckBox.isEnabled())
        {
            handsFreeCheckBox.setEnabled(true);
            handsFreeCheckBox.setChecked(true);
        }
        if (!switchCheckBox.isEnabled())
        {
            switchCheckBox.setEnabled(true);
        }
    }

    @Override
    public void onHangUp()
    {
        hangUpCall();//挂断电话
    }

    @Override
    public IVideoViewManager getRenderViewManager()
    {
        return renderViewManager;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        // Audio and video upload are switched on before the first refreshMediaState, which reads
        // getUploadLocalVideo to decide whether to start local video.
        CallHelper.setAudioUpload(true);
        CallHelper.setVideoUpload(true);
        settings = PreferenceStore.getInstance(AQSHApplication.getInstance());

        if ("lanlerio.act.action.Dial".equals(getIntent().getAction()))
        {
            isDialAction = true;
        }

        switchCheckBox = (AppCompatCheckBox) findViewById(R.id.menu_switch);
        callTimeView = (TextView) findViewById(R.id.call_time_tips);

        hangUpButton = (ImageView) findViewById(R.id.act_video_chat_iv_hangup);

        cameraCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_close_camera);
        muteCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_mute);
        handsFreeCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_handsfree);

        tipsView = (TextView) findViewById(R.id.call_waiting_tips);

        ViewGroup container = (ViewGroup) findViewById(R.id.act_video_single_chat_root_view);
        // The manager must exist before refreshMediaState runs, because the open and add methods
        // use it. The casts to SingleVideoManager elsewhere depend on this concrete type.
        renderViewManager = new SingleVideoManager();
        renderViewManager.init(this, container, getApp().getCurrentUser());

        hangUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogHelper.info("点击挂断");

                hangUpCall();

            }
        });

        switchCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchCamera();
            }
        });

        cameraCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleCamera();
            }
        });

        muteCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMuteCall(v);
            }
        });

        handsFreeCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The box's checked state after the click decides whether the speaker is turned on
                // or off.
                if (((CheckBox) v).isChecked())
                {
                    setSpeakerOn(true);
                } else
                {
                    setSpeakerOn(false);
                }
            }
        });

        // Read before refreshMediaState below, because getSelfDisplayName looks up this device.
        deviceId = getIntent().getStringExtra("lanlerio.io.did");

        if (isDialAction)
        {
            MediaUtils.getInstance().playCallSound();
        }

        refreshMediaState();

        initVDCT();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera()
    {
        JcCallManager.getInstance().mediaDevice.switchCamera();
    }

    /**
     * 是否开启摄像头
     */
    public void toggleCamera()
    {
        CallHelper.toggleVideoUpload();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //屏幕常亮
        keepScreenOn(this);

        // Only dial launches pass the room id and start the presenter's answer check; a missing
        // presenter skips both.
        if (isDialAction)
        {
            String roomId = getIntent().getStringExtra("lanlerio.io.RoomId");
            if (null != mAction)
            {
                mAction.setRoomId(roomId);
                mAction.setTimerCheckAnswer();
            }
        }

    }

    /**
     * 设置窗口为屏幕常亮
     *
     * @param activity activity
     */
    public static void keepScreenOn(Activity activity)
    {
        Window window = activity.getWindow();
        if (window != null)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The timer stops first so no tick reaches views after destruction. The channel is left
        // again in case no hang-up happened, logs are uploaded, and the render containers are
        // cleared after super.onDestroy.
        stopCountTimer();

        VideoConfig.getInstance().setOnTalking(false, "");

        CallHelper.leaveChannel();

        CallHelper.uploadLogs(getApp().getCurrentUser());

        super.onDestroy();

        if (getRenderViewManager() != null)
        {

            ((SingleVideoManager) getRenderViewManager()).clearContainers();
        }
    }

    @Override
    protected void registerJcEvent()
    {
        EventBus.getDefault().register(this);
        AQSHApplication.appFlavor++;
    }

    @Subscribe
    public void onEvent(JcEvent jcEvent)
    {
        LogHelper.info("jcevent:" + jcEvent.getType());
        if (jcEvent.getType() == JcEvent.EventType.CONFERENCE_PARTP_JOIN || jcEvent.getType() == JcEvent.EventType.CONFERENCE_PROP_CHANGE)
        {//创建后，以及状态改变
            // Join and property-change events only re-sync the canvases; all start and stop
            // decisions are made in refreshMediaState.
            refreshMediaState();
        } else if (jcEvent.getType() == JcEvent.EventType.CONFERENCE_PARTP_LEAVE)
        {//有人离开
            LogHelper.info("有人离开");
            showShortToast(R.string.act_video_chat_txt_reject);
            // If the remote side leaves, this side shows the reject message and leaves too, since
            // the call is one to one.
            hangUpCall();
        } else if (jcEvent.getType() == JcEvent.EventType.CONFERENCE_LEAVE)
        {//结束本页面

            LogHelper.info("有人结束");
            if (!connected)
            {//未接通
                // A call that never connected reports room number 0 to the server before the
                // presenter leaves.
                mAction.notifyServerRoomNum(0);
            }
            mAction.intendToLeave();
        }
    }

    @Override
    protected void unRegisterJcEvent()
    {
        EventBus.getDefault().unregister(this);
        AQSHApplication.appFlavor--;
    }

    /**
     * 静音
     */
    public void onMuteCall(View v)
    {
        CallHelper.toggleAudioUpload();
    }

    /**
     * true 关闭本地摄像头画面，false 打开
     */
    public void setCameraClosed(boolean closed)
    {
        if (closed)
        {
            getRenderViewManager().closeCamera(getUniqueId());
        } else
        {
            getRenderViewManager().openCamera(getUniqueId());
        }
    }

    private String getUniqueId()
    {
        return getApp().getCurrentUser().uniqueid;
    }

    /**
     * 设置是否打开扬声器
     */
    private void setSpeakerOn(boolean on)
    {
        try
        {
            // Both branches set MODE_IN_CALL; only the speakerphone flag differs. The same choice
            // is then passed to CallHelper, and any exception is printed and dropped.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (on)
            {

                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            } else
            {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
            }


            CallHelper.setSpeakerphone(on, getContext());
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * 开始统计活动进行时间
     */
    private void countTingLoop()
    {
        handler.postDelayed(timerTask, 1000);
    }

    /**
     * 手机状态改变，则挂机
     */
    @Override
    public void onPhoneStateChange(int state)
    {
        // Any phone state change hangs up; the state value is not examined.
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        hangUpCall();
    }

    /**
     * Three posts run in order: hide the timer text (INVISIBLE keeps its space), show the
     * connected tip, and hide that tip after 3 seconds. The first timer tick comes a second later
     * and makes the time visible.
     */
    private void startCountTime()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                LogHelper.info("显示计时");
                if (callTimeView != null)
                {
                    callTimeView.setVisibility(View.INVISIBLE);
                }
            }
        });

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                LogHelper.info("已接通");

                if (tipsView != null)
                {
                    tipsView.setText(R.string.video_chat_txt_connected_tips);
                }
            }
        });

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (tipsView != null)
                {
                    tipsView.setVisibility(View.INVISIBLE);
                }
            }
        }, 3000);

        countTingLoop();
    }

    @Override
    protected void initRongYunSDK()
    {

    }
}
