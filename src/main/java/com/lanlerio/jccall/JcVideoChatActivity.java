/*
 * Runs one video call screen on top of a shared call manager, keeping its buttons, avatars and two
 * video containers in step with that manager's active call item. Each CALL_UPDATE event from
 * EventBus reruns refreshCallState, which matches the local and remote canvases to the call's
 * upload flags and starts a once-per-second timer after remote video is first attached. The timer
 * shows the call state text and ends the call when talk time reaches maxLengthTime, with a warning
 * 30 seconds before. The hang-up button, back key, no-answer and phone-state paths set
 * hangUpRequested before terminating, so the later CALL_REMOVE event asks the presenter to leave
 * instead of reporting a call result. The remoteFullScreen flag records which container holds
 * which stream, and taps on the remote container swap them.
 */
package com.lanlerio.jccall;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.view.VideoChatView;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.videochat.VideoChatPresenter;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JcVideoChatActivity extends VideoChatBaseActivity<VideoChatPresenter> implements VideoChatView
{
	private AppCompatCheckBox closeCameraCheckBox;
	private AppCompatCheckBox muteCheckBox;
	private TextView nickNameView;
	private ImageView avatarView;
	private TextView tvCallTime;
	private View singleChatInfoContainer;
	private ImageView hangupButton;
	private Timer callTimer;
	/**
	 * Only initViews sets this to true, when the intent action is the dial action; it gates the
	 * ring sound, the room setup in onCreate and stopping sounds when the timer starts.
	 */
	private boolean isDialing;
	/**
	 * Default render mode for the remote canvas when the "RenderMode" preference is absent; the
	 * self canvas defaults to 0 instead.
	 */
	private int renderMode = 1;
	private JCMediaDeviceVideoCanvas selfCanvas; //本地视频Canvas
	private JCMediaDeviceVideoCanvas otherCanvas; //远端视频Canvas
	/**
	 * Becomes true the first time remote video is attached and is never reset here; it doubles as
	 * the "answered" answer of isAnswered.
	 */
	private boolean remoteVideoEnabled = false;
	private ImageView localHeadView, remoteHeadView;
	private TextView localNameView, remoteNameView;
	private View localHeadGroup, remoteHeadGroup;
	private FrameLayout localVideoContainer, remoteVideoContainer;
	private TextView callWaitingTips;
	/**
	 * Read when CALL_REMOVE arrives to tell a local hang-up apart from a call ended elsewhere.
	 */
	private boolean hangUpRequested;
	/**
	 * Compared with currentCall on each refresh so that canvases of an earlier call item are
	 * dropped.
	 */
	private JCCallItem lastCall = null;
	private JCCallItem currentCall;
	/**
	 * False while the remote stream sits in localVideoContainer; true once a tap has moved it into
	 * remoteVideoContainer.
	 */
	private boolean remoteFullScreen;
	private AppCompatCheckBox handsFreeCheckBox;
	private AppCompatCheckBox switchCameraCheckBox;

	/**
	 * Does nothing when the activity has no window yet.
	 */
	public static void keepScreenOn(Activity activity) {
		Window window = activity.getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		keepScreenOn(this);
		// Only the dialing side passes the room number and ticket to the presenter and starts its
		// answer check.
		if (!isDialing) return;

		// 设置拨打参数
		String roomId = getIntent().getStringExtra("lanlerio.io.RoomId");
		String ticket = getIntent().getStringExtra("lanlerio.jf.ticket");
		if (mAction != null) {
			mAction.setRoomNum(roomId, ticket);

			mAction.setTimerCheckAnswer();
		}
	}

	/**
	 * Sets maxLengthTime in seconds: the device's VCDCT minutes when set, otherwise the interval
	 * from preferences, e.g. VCDCT 5 gives 300 seconds. A result of 0 or less turns off the time
	 * limit, since the timer checks maxLengthTime > 0.
	 */
	@Override
	protected void initVDCT() {
		Device device = getApp().getCurrentDevice();
		if (DeviceStatusUtils.hasVcdctSet(device)){

			LogHelper.info("device.VCDCT:" + device.VCDCT);

			maxLengthTime = device.VCDCT * 60; //单位是秒
		}else{
			PreferenceStore mPreferenceStore = PreferenceStore.getInstance(getContext());
			int min = AppUtils.getJfInterval(mPreferenceStore);

			maxLengthTime =  min * 60;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Must run before the ring sound and the first refreshCallState, which both read
		// isDialing.
		if ("lanlerio.act.action.Dial".equals(getIntent().getAction())) {
			isDialing = true;
		}

		initVDCT();

		switchCameraCheckBox = (AppCompatCheckBox) findViewById(R.id.menu_switch);

		tvCallTime = (TextView) findViewById(R.id.call_time_tips);
		hangupButton = (ImageView) findViewById(R.id.act_video_chat_iv_hangup);
		closeCameraCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_close_camera);
		muteCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_mute);
		handsFreeCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_handsfree);
		callWaitingTips = (TextView) findViewById(R.id.call_waiting_tips);

		nickNameView = (TextView) findViewById(R.id.video_chat_act_single_chat_tv_baby_name);
		singleChatInfoContainer = findViewById(R.id.video_chat_act_single_chat_info_container);
		avatarView = (ImageView) findViewById(R.id.video_chat_act_single_chat_iv_ic_head);

		localHeadView = (ImageView) findViewById(R.id.local_iv_head_portrait);
		remoteHeadView = (ImageView) findViewById(R.id.remote_iv_head_portrait);
		localNameView = (TextView) findViewById(R.id.local_tv_user_name);
		remoteNameView = (TextView) findViewById(R.id.remote_tv_user_name);
		localHeadGroup = findViewById(R.id.local_head_group);
		remoteHeadGroup = findViewById(R.id.remote_head_group);
		localVideoContainer = (FrameLayout) findViewById(R.id.flLocalVideo);
		remoteVideoContainer = (FrameLayout) findViewById(R.id.flRemoteVideo);
		remoteVideoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleVideoLayout();
			}
		});
		// Setting the listener made the container clickable; taps swap the videos only once
		// remote video is in place.
		remoteVideoContainer.setClickable(false);

		// useCompactLayout always returns true, so renderMode is always 0 here and the local
		// container is stretched to the full screen height.
		if (useCompactLayout()) {
			renderMode = 0;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) localVideoContainer.getLayoutParams();

			layoutParams.height = ScreenUtils.getScreenHeight(getContext());
			localVideoContainer.setLayoutParams(layoutParams);
		}

		hangupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogHelper.info("点击挂断");
				// Set before terminating so the CALL_REMOVE handler calls intendToLeave.
				hangUpRequested = true;

				hangUpCall();
			}
		});

		switchCameraCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchCamera();
			}
		});

		closeCameraCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableSelfVideo();
			}
		});

		muteCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMuteCall(v);
			}
		});

		handsFreeCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((CheckBox) view).isChecked()) {
					// 设置成扬声器模式
					setHandsFree(true);
				} else {
					// 关闭扬声器模式
					setHandsFree(false);
				}
			}
		});

		// The ring started here is stopped in refreshCallState once the call timer starts.
		if (isDialing) {
			MediaUtils.getInstance().playCallSound();
		}

		// Matches the views to whatever call state already exists before any CALL_UPDATE arrives.
		refreshCallState();
	}

	public void switchCamera() {
		JcCallManager.getInstance().mediaDevice.switchCamera();
	}

	/**
	 * Puts the self canvas into container; when the call is not uploading self video, the avatar
	 * group of that container is shown instead. isFirst clears the container before adding.
	 */
	private void setupSelfVideo(FrameLayout container, PreferenceStore preferenceStore, boolean isFirst) {
		LogHelper.info("添加本端视频");

		if (!currentCall.getUploadVideoStreamSelf()) {
			if (isFirst) {
				container.removeAllViews();
			}

			if (localVideoContainer == container) {
				localHeadGroup.setVisibility(View.VISIBLE);
				localHeadGroup.bringToFront();
			} else {
				remoteHeadGroup.setVisibility(View.VISIBLE);
				remoteHeadGroup.bringToFront();
			}
			return;
		}

		selfCanvas = currentCall.startSelfVideo(preferenceStore.getIntOr("RenderMode", 0));

		// Detaching the view empties its old parent completely; during a swap this is what clears
		// the other container, which is filled afterwards with isFirst false.
		if (selfCanvas.getVideoView().getParent() != null) {
			LogHelper.info("有父容器");
			((ViewGroup) selfCanvas.getVideoView().getParent()).removeAllViews();
		}

		if (isFirst) {
			container.removeAllViews();
		}

		// The video in remoteVideoContainer has its surface ordered on top so it draws over the
		// video in the other container.
		if (remoteVideoContainer == container) {
			LogHelper.info("本端视频位于最顶层");

			selfCanvas.getVideoView().setZOrderOnTop(true);
			selfCanvas.getVideoView().setZOrderMediaOverlay(true);
		} else {
			selfCanvas.getVideoView().setZOrderOnTop(false);
			selfCanvas.getVideoView().setZOrderMediaOverlay(false);
		}
		container.addView(selfCanvas.getVideoView());
	}

	private void setupOtherVideo(FrameLayout container, PreferenceStore preferenceStore, boolean isFirst) {
		LogHelper.info("添加远程视频");

		// Same detach, clear and z-order steps as setupSelfVideo, but no avatar fallback, since it
		// is only called while the other side is uploading or during a layout rebuild.
		otherCanvas = currentCall.startOtherVideo(preferenceStore.getIntOr("RenderMode", renderMode));

		if (otherCanvas.getVideoView().getParent() != null) {
			LogHelper.info("有父容器");
			((ViewGroup) otherCanvas.getVideoView().getParent()).removeAllViews();
		}
		if (isFirst) {
			container.removeAllViews();
		}

		if (remoteVideoContainer == container) {
			LogHelper.info("远端视频位于最顶层");
			otherCanvas.getVideoView().setZOrderOnTop(true);
			otherCanvas.getVideoView().setZOrderMediaOverlay(true);
		} else {
			otherCanvas.getVideoView().setZOrderOnTop(false);
			otherCanvas.getVideoView().setZOrderMediaOverlay(false);
		}

		container.addView(otherCanvas.getVideoView());
	}

	/**
	 * true puts self video in remoteVideoContainer and remote video in localVideoContainer; false
	 * does the reverse. Both head groups are hidden first and setupSelfVideo shows one again if
	 * self video is off.
	 */
	private void switchVideoLayout(boolean isLocalFullScreen) {
		localHeadGroup.setVisibility(View.GONE);
		remoteHeadGroup.setVisibility(View.GONE);

		PreferenceStore preferenceStore = PreferenceStore.getInstance(getContext());

		if (isLocalFullScreen) {
			setupSelfVideo(remoteVideoContainer, preferenceStore, true);
			setupOtherVideo(localVideoContainer, preferenceStore, false);
		} else {
			setupOtherVideo(remoteVideoContainer, preferenceStore, true);
			setupSelfVideo(localVideoContainer, preferenceStore, false);
		}
	}

	/**
	 * 设置免提模式
	 * @param isOpenHandsFree
	 */
	private void setHandsFree(boolean isOpenHandsFree) {
		// Both branches keep MODE_IN_CALL and only change the speakerphone, then pass the choice
		// to CallHelper; any exception is printed and swallowed.
		try {
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (isOpenHandsFree) {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				// 设置成扬声器模式
				mAudioManager.setSpeakerphoneOn(true);
			} else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				// 关闭扬声器模式
				mAudioManager.setSpeakerphoneOn(false);
			}

			CallHelper.setSpeakerphone(isOpenHandsFree, getContext());
		} catch (Exception e) {
			//异常在此处代码处理
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any running timer first so only one ticks. Ticks start at once and repeat every 1000
	 * ms on the Timer thread, and each tick posts its work to tvCallTime so views change on the
	 * main thread.
	 */
	private void startCallTimer() {
		if (callTimer != null) {
			stopCallTimer();
		}
		callTimer = new Timer();
		callTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tvCallTime.post(new Runnable() {
					@Override
					public void run() {
						int callCount = JcCallManager.getInstance().call.getCallItems().size();
						JCCallItem li = CallHelper.getActiveCallItem();

						if (li != null) {
							tvCallTime.setText(CallHelper.getCallStateText(li));

							//通话时间处理
							if (maxLengthTime > 0) {
								// Talk time in seconds, e.g. with maxLengthTime 300 the tip
								// appears at 270 seconds and the call is ended at 300. The
								// visibility check shows the tip only once.
								long cur = System.currentTimeMillis() / 1000;
								long talkTime = cur - li.getTalkingBeginTime();

								if (talkTime >= maxLengthTime) {
									hangUpRequested = true;

									hangUpCall();
								} else if (talkTime >= (maxLengthTime - 30) && callWaitingTips.getVisibility() == View.GONE) {
									callWaitingTips.setText(R.string.over_time_tip);
									callWaitingTips.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Safe to call repeatedly; the null reset lets startCallTimer and refreshCallState see that no
	 * timer runs.
	 */
	private void stopCallTimer() {
		if (callTimer != null) {
			callTimer.cancel();
			callTimer = null;
		}
	}

	/**
	 * Terminates the active call with reason 0; when there is no active call the presenter is
	 * asked to leave directly.
	 */
	private void hangUpCall() {
		JCCallItem activeCallItem = JcCallManager.getInstance().call.getActiveCallItem();
		if (activeCallItem != null) {
			JcCallManager.getInstance().call.term(activeCallItem, 0, "term");
		} else {
			mAction.intendToLeave();
		}
	}

	private int pendingCount = 0;

	/**
	 * Reads the call manager; without a created client or any call item, status stays 0 and
	 * videoCall false, so only the call-change and timer-stop steps can act.
	 */
	private void refreshCallState() {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);

		int callNum = 0;
		int status = 0;
		boolean videoCall = false;

		if (JcCallManager.getInstance().isClientCreated()) {
			/** 获取账号状态 */
			int clientStatus = JcCallManager.getInstance().client.getState();

			callNum = JcCallManager.getInstance().call.getCallItems().size();
			LogHelper.info("callNum = " + callNum);

			if (callNum > 0) {
				currentCall = JcCallManager.getInstance().call.getActiveCallItem();

				/** 通话当前状态 */
				if (currentCall.getDirection() == 0) {
					int callState = currentCall.getState();
				}
				status = currentCall.getState();
				videoCall = currentCall.getVideo();
			}
		}

		// State 3 mirrors the call's mute flag onto the mute box.
		if (status == 3) {
			if (currentCall.getMute()) {
				muteCheckBox.setChecked(true);
			} else {
				muteCheckBox.setChecked(false);
			}
			if (!currentCall.getHeld()) {
				currentCall.getHold();
			}
		}

		// On a change of call item, clears the containers the old canvases occupied: self sits in
		// localVideoContainer when there is no remote video or remoteFullScreen is true, remote
		// sits there when remoteFullScreen is false.
		if (lastCall != currentCall) {
			if (selfCanvas != null) {
				if (!remoteVideoEnabled || remoteFullScreen) {
					localVideoContainer.removeAllViews();
				} else {
					remoteVideoContainer.removeAllViews();
				}
				selfCanvas = null;
			}

			if (otherCanvas != null) {
				if (!remoteFullScreen) {
					localVideoContainer.removeAllViews();
				} else {
					remoteVideoContainer.removeAllViews();
				}
				otherCanvas = null;
			}
			lastCall = currentCall;
		}

		if (videoCall) { //视频通话才需要添加本端视频和对端视频
			// The camera box is checked while self video is uploading, and its label offers the
			// opposite action.
			if (currentCall.getUploadVideoStreamSelf()) {
				closeCameraCheckBox.setChecked(true);
				closeCameraCheckBox.setText(R.string.act_video_chat_txt_close_camera);
			} else {
				closeCameraCheckBox.setChecked(false);
				closeCameraCheckBox.setText(R.string.act_video_chat_txt_open_camera);
			}

			if (currentCall.getState() == 3) {
				// First arrival of remote video moves an existing self canvas into
				// remoteVideoContainer, puts the remote video in localVideoContainer and enables
				// swap taps. Later arrivals rebuild the layout with
				// switchVideoLayout(!remoteFullScreen), which keeps the current arrangement.
				if (otherCanvas == null && currentCall.getUploadVideoStreamOther()) { //连接成功，添加远程视频
					if (!remoteVideoEnabled) {
						if (selfCanvas == null ? false : true) {
							setupSelfVideo(remoteVideoContainer, preferenceStore, true);
						}
						setupOtherVideo(localVideoContainer, preferenceStore, false);
						remoteVideoEnabled = true;

						remoteVideoContainer.setClickable(true);
					} else {
						// 切换全屏和小屏
						switchVideoLayout(!remoteFullScreen);
					}
				} else if (otherCanvas != null && !currentCall.getUploadVideoStreamOther()) { //移除远程视频
					currentCall.stopOtherVideo();
					if (remoteVideoEnabled) {
						if (!remoteFullScreen) {
							localVideoContainer.removeAllViews();
						} else {
							remoteVideoContainer.removeAllViews();
						}
					}
					otherCanvas = null;
				}
			}


			// Before remote video exists, self video goes into localVideoContainer without
			// clearing it; afterwards the whole layout is rebuilt so both containers stay
			// consistent.
			if (selfCanvas == null && currentCall.getUploadVideoStreamSelf()) { //添加本地视频
				if (!remoteVideoEnabled) {
					LogHelper.info("添加本地视频1");
					setupSelfVideo(localVideoContainer, preferenceStore, false);
				} else {
					LogHelper.info("添加本地视频2");
					switchVideoLayout(!remoteFullScreen);
				}
			} else if (selfCanvas != null && !currentCall.getUploadVideoStreamSelf()) { //移除本地视频
				currentCall.stopSelfVideo();
				if (remoteVideoEnabled) {
					if (!remoteFullScreen) {
						remoteVideoContainer.removeAllViews();
						remoteHeadGroup.setVisibility(View.VISIBLE);
						remoteHeadGroup.bringToFront();
					} else {
						localVideoContainer.removeAllViews();
						localHeadGroup.setVisibility(View.VISIBLE);
						localHeadGroup.bringToFront();
					}
				} else {
					localVideoContainer.removeAllViews();
				}
				selfCanvas = null;

			}
		}

		// 对端视频连接成功
		if (remoteVideoEnabled) {
			singleChatInfoContainer.setVisibility(View.INVISIBLE);
			enableToOperate();
		}

		// Timer stops when no call items remain and starts once there are calls and remote video,
		// also stopping the dial ring.
		if (callNum == 0 && callTimer != null) {
			stopCallTimer();
			tvCallTime.setText("");
		} else if (callNum > 0 && callTimer == null && remoteVideoEnabled) {
			callWaitingTips.setVisibility(View.GONE);
			tvCallTime.setVisibility(View.VISIBLE);
			if (isDialing) {
				MediaUtils.getInstance().stopAll();
			}

			startCallTimer();

		}
	}

	/**
	 * The flag is flipped after the rebuild, so switchVideoLayout sees the old value: from false
	 * it moves remote video into remoteVideoContainer.
	 */
	private void toggleVideoLayout() {
		if (remoteFullScreen) {
			switchVideoLayout(true);
		} else {
			switchVideoLayout(false);
		}
		remoteFullScreen = !remoteFullScreen;
	}

	@Override
	public TextView getTvWaitingRoleName() {
		return localNameView;
	}

	@Override
	public ImageView getIvSmallAvatar() {
		return remoteHeadView;
	}

	@Override
	public VideoChatPresenter getAction() {
		// Returns a new presenter bound to this view on each call.
		return new VideoChatPresenter(this);
	}

	@Override
	public boolean isAnswered() {
		return remoteVideoEnabled;
	}

	@Override
	public TextView getTvRoleName() {
		return remoteNameView;
	}

	/**
	 * Each control is enabled only once, and that first time sets its default: camera checked,
	 * mute unchecked, hands-free checked with the speaker on. Later calls leave the user's choices
	 * alone.
	 */
	public void enableToOperate() {
		if (!closeCameraCheckBox.isEnabled()) {
			closeCameraCheckBox.setEnabled(true);
			closeCameraCheckBox.setChecked(true);
		}

		if (!muteCheckBox.isEnabled()) {
			muteCheckBox.setEnabled(true);
			muteCheckBox.setChecked(false);
		}

		if (!handsFreeCheckBox.isEnabled()) {
			handsFreeCheckBox.setEnabled(true);
			handsFreeCheckBox.setChecked(true);
			// 设置成扬声器模式
			setHandsFree(true);
		}

		if (!switchCameraCheckBox.isEnabled()) {
			switchCameraCheckBox.setEnabled(true);
		}
	}

	@Override
	public void onNoAnswer() {
		// Treated like a local hang-up so CALL_REMOVE leads to intendToLeave.
		hangUpRequested = true;

		hangUpCall();
	}

	@Override
	public ImageView getIvAvatar() {
		return avatarView;
	}

	@Override
	public TextView getTvNickName() {
		return nickNameView;
	}

	/**
	 * Toggling upload is left to the call manager; does nothing without an active call.
	 */
	public void enableSelfVideo() {
		JCCallItem activeCallItem = JcCallManager.getInstance().call.getActiveCallItem();
		if (activeCallItem != null) {
			JcCallManager.getInstance().call.enableUploadVideoStream(activeCallItem);
		}
	}

	public void onMuteCall(View view) {
		JCCallItem activeCallItem = JcCallManager.getInstance().call.getActiveCallItem();
		if (activeCallItem != null) {
			JcCallManager.getInstance().call.mute(activeCallItem);
		}
	}

	public void onHoldCall(View view) {
		JCCallItem activeCallItem = JcCallManager.getInstance().call.getActiveCallItem();
		if (activeCallItem != null) {
			JcCallManager.getInstance().call.hold(activeCallItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and hangs up with hangUpRequested set; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hangUpRequested = true;

			hangUpCall();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// Hangs up without setting hangUpRequested, then lets the default back handling run.
		hangUpCall();

		super.onBackPressed();
	}

	@Override
	public void onPhoneStateChange(int newState) {
		LogHelper.info("手机状态改变：手机正在拨打或者接听电话");

		// A phone call on the device ends this call as a local hang-up.
		hangUpRequested = true;
		hangUpCall();
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped first so no posted tick touches views during teardown.
		stopCallTimer();
		CallHelper.uploadLogs(getApp().getCurrentUser());
		super.onDestroy();

		// Canvases are stopped here only when the call is no longer uploading that stream; both
		// containers are emptied either way.
		if (currentCall != null && selfCanvas != null && !currentCall.getUploadVideoStreamSelf()) {
			currentCall.stopSelfVideo();
			selfCanvas = null;
		}

		if (currentCall != null && otherCanvas != null && !currentCall.getUploadVideoStreamOther()) {
			currentCall.stopOtherVideo();
			otherCanvas = null;
		}

		localVideoContainer.removeAllViews();
		remoteVideoContainer.removeAllViews();
	}

	@Subscribe
	public void onEvent(JcEvent event) {
		LogHelper.info("jcevent:" + event.getType());

		// After a local hang-up the presenter leaves, and if remote video never arrived the room
		// number is reset to 0; otherwise the presenter gets whether the call was answered.
		if (event.getType() == JcEvent.EventType.CALL_REMOVE) {
			if (mAction != null) {
				if (hangUpRequested) {
					mAction.intendToLeave();

					if (!remoteVideoEnabled) {
						mAction.notifyServerRoomNum(0); //挂断,清空roomId
					}
				} else {
					mAction.onCallResult(remoteVideoEnabled);
				}
			}
		} else if (event.getType() == JcEvent.EventType.CALL_UPDATE) {
			// Skips updates that arrive before initViews has bound the views.
			if (hangupButton == null) { //防止空指针异常
				return;
			}
			refreshCallState();
		}
	}

	@Override
	protected void registerJcEvent() {
		EventBus.getDefault().register(this);
		// appFlavor is a shared counter raised here and lowered in unRegisterJcEvent, so the two
		// calls must stay paired.
		AQSHApplication.appFlavor++;
	}

	@Override
	protected void unRegisterJcEvent() {
		EventBus.getDefault().unregister(this);
		AQSHApplication.appFlavor--;
	}

	@Override
	public ImageView getIvWaitingAvatar() {
		return localHeadView;
	}

	@Override
	public void showMsg(final String msg) {
		// May be called off the main thread; null or empty messages show nothing, others show a
		// centered toast with a custom layout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(msg)) {
					Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					LinearLayout toastView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.act_video_chat_toast_view, null);
					TextView message = (TextView) toastView.findViewById(R.id.act_video_chat_toast_view_tv_msg);
					message.setText(msg);
					toast.setView(toastView);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Both branches return the same layout.
	 */
	@Override
	public int getLayoutId() {
		// 是否全屏显示，竖屏，小屏
		return useCompactLayout() ? R.layout.activity_video_chat_jc : R.layout.activity_video_chat_jc;
	}

	/**
	 * 是否使用画中画布局
	 *
	 * @return
	 */
	private boolean useCompactLayout() {
		return true;
	}
}
