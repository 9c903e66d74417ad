/*
 * Lets the user record a short voice clip for an alarm, play it back, pick how the alarm repeats
 * and send it to the server for the current device. Holding the repeat view starts a recording,
 * and releasing it or reaching 15 seconds stops it. Meanwhile a ticker shows the elapsed seconds.
 * The shared filePath field links the parts: recording sets it, a failed or too-short take and the
 * sound view clear it, and playback and submit read it. When the server accepts the alarm, it is
 * saved locally and handed back to the launching activity as its result.
 */
package com.lanlerio.aqsh.presenter.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;
import com.lanlerio.aqsh.fragment.old.ClockTypeSelectedFragment;
import com.lanlerio.aqsh.advertise.VoiceTMClockInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.view.timezone.VoiceClockView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AddTelBookXInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VoiceClockPresenter extends BaseAction<VoiceClockView> implements View.OnTouchListener,
        ClockTypeSelectedFragment.ClockTypeListener {

    private MediaRecorder recorder;
    /**
     * Path of the current clip, or null when there is none; when editing, it starts as the saved
     * clip's local path.
     */
    private String filePath;
    private long recordStartTime;
    /**
     * True only between a successful recorder start and the next stopRecording; the ticker and the
     * auto-stop both read it.
     */
    private boolean recording;

    private int[] touchLocation = new int[2];

    /**
     * The default of 2 is the daily case in onTypeSelected.
     */
    private int clockType = 2;
    private String weekDays;

    /**
     * Created on first playback and then reused for every later play.
     */
    private MediaPlayer player;


    public VoiceClockPresenter(VoiceClockView view) {
        super(view);
    }

    /**
     * Deletes the previous take first, so the app directory holds only the newest clip from this
     * screen, then names the new file by the current time in milliseconds.
     */
    private void startRecording() {
        LogHelper.print("----------开始录音---------");

        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                if (file.delete()) {
                    LogHelper.print("-----------文件删除-----------" + filePath);
                }
            }
        }

        String temp = StorageUtils.getAppDirectory(mView.getContext(), "VOICETMCLOCK_DIR_KEY") + System.currentTimeMillis();
        filePath = temp;

        if (TextUtils.isEmpty(filePath)) {
            LogHelper.print("--------文件路径不可用----------");
            mView.showShortToast(R.string.storage_too_small);
            return;
        }

        File tempFile = new File(filePath);
        if (tempFile.getParentFile() == null) {
            mView.showShortToast(R.string.storage_too_small);
            LogHelper.print("--------文件路径不可用----------");
            return;
        }
        if (!(tempFile.getParentFile().exists() && tempFile.getParentFile().isDirectory())) {
            if (!tempFile.getParentFile().mkdirs()) {
                LogHelper.print("--------创建文件夹失败----------");
                return;
            }
        }

        // Releases any recorder left from an earlier take, so only one MediaRecorder holds the
        // microphone at a time.
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                LogHelper.print("-----------释放录音失败-----------" + e);
            }

            recorder = null;
        }

        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioEncodingBitRate(16);
            recorder.setOutputFile(filePath);

            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    LogHelper.print("----------录音错误------------" + "错误码： " + what);
                    mr.reset();
                    mr.release();
                }
            });

            // prepare must follow every setter and come before start; if any step throws,
            // recording stays false and neither timer starts.
            recorder.prepare();
            recorder.start();
            recording = true;

            // Taken after start succeeds, so the ticker and the too-short check measure from the
            // real start of capture.
            recordStartTime = System.currentTimeMillis();

            startTimerTask();
            startAutoStopTask();
        } catch (Exception ex) {
            LogHelper.print(ex);
            LogHelper.print("-----------录音设备不可用-------------");
        }
    }

    /**
     * Every 200 ms, on the main thread, shows the elapsed seconds rounded up, so 1,250 ms gives
     * ceil(1.25) = 2 and is shown as "02".
     */
    private void startTimerTask() {
        mView.getTitleView().setText("00");

        registerSubscription("startRecordTimeTask", Observable.interval(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);

                        int countDown = 15;
                        long offset = System.currentTimeMillis() - recordStartTime;
                        // Throwing from onNext ends the interval stream, which is how this ticker
                        // stops itself after recording ends or 15 seconds pass; stopRecording does
                        // not unregister it.
                        if (!recording || offset > countDown * 1000) {
                            throw new RuntimeException("-------语音超时-------");
                        }

                        mView.getTitleView().setText(String.format(Locale.getDefault(), "%1$02d", (int) (Math
                                .ceil(offset / 1000.0f))));
                    }
                }));
    }


    /**
     * Fires once after 15 seconds and stops through setRecording(false), the same path as lifting
     * the finger, so the animation is reset too.
     */
    private void startAutoStopTask() {
        registerSubscription("RecordTask", Observable.timer(15 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        // This guard keeps a take that was already stopped from being stopped a
                        // second time.
                        if (recorder != null && recording) {
                            setRecording(false);
                        }
                    }
                }));
    }


    /**
     * Cancels the pending auto-stop, then finalizes the file and checks its length.
     */
    private void stopRecording() {
        LogHelper.print("----------停止录音---------");

        unRegisterSubscription("RecordTask");

        if (recorder != null && recording) {
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();

                long offset = System.currentTimeMillis() - recordStartTime;
                // A take under one second is handled as a failure, so a 600 ms press ends in the
                // catch block. There the toast is shown, the path is cleared and playback is
                // disabled, and a throwing stop() ends up in the same block.
                if (offset < 1000) {
                    throw new RuntimeException("-------------录音时间太短---------------");
                }

                mView.getRepeatBox().setEnabled(true);
            } catch (Exception e) {
                LogHelper.print(e);
                mView.showShortToast(R.string.record_time_too_short);
                LogHelper.print("-----------停止录音异常------------" + e);

                filePath = null;
                mView.getRepeatBox().setEnabled(false);
            }

        } else {
            LogHelper.print("-----------当前未在录音中------------");
        }
        // Cleared on every path, which also makes the ticker's next tick end its stream.
        recording = false;
    }

    /**
     * Uses Locale.US so the time is always sent with ASCII digits, for example hour 7 and minute 5
     * give "07:05". Content that is empty or only whitespace shows a toast, and no request is
     * sent.
     */
    private void submitClock() {
        final VoiceTMClockInfo clockInfo = mView.getClockInfo();
        final Device device = mView.getApp().getCurrentDevice();

        final String time = String.format(Locale.US, "%1$02d:%2$02d", mView.getHourWheel().getCurrentItem(),
                mView.getMinuteWheel().getCurrentItem());
        final String content = mView.getStartTimeView().getText().toString();
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {

            String message = new StringBuilder(mView.getContext().getString(R.string.remind_content))
                    .append(mView.getContext().getString(R.string.content_cannot_empty)).toString();
            mView.showShortToast(message);

            return;
        }

        String temp;
        File tempFile;

        // With a clip and the enable box checked, the file and a fresh upload stamp are sent only
        // when the clip differs from the saved one, and an unchanged clip sends neither. Otherwise
        // no file is sent but a fresh stamp is, and any saved clip is marked for deletion when the
        // VM exits.
        if (filePath != null && mView.getEnableBox().isChecked()) {

            if (clockInfo != null) {
                if (!filePath.equals(clockInfo.local)) {
                    tempFile = new File(filePath);
                    temp = String.valueOf(System.currentTimeMillis());
                } else {
                    tempFile = null;
                    temp = null;
                }
            } else {
                tempFile = new File(filePath);
                temp = String.valueOf(System.currentTimeMillis());
            }

        } else {
            if (clockInfo != null && clockInfo.local != null) {
                new File(clockInfo.local).deleteOnExit();
            }

            tempFile = null;
            temp = String.valueOf(System.currentTimeMillis());
        }

        final int type = clockType;
        String temp2 = null;
        // Day selection is sent only for type 3, and the once and daily types send null.
        if (type == 3) {
            temp2 = weekDays;
        }

        final String weekDaysTemp = temp2;

        Observable<AddTelBookXInfoResponse> observable;
        // An existing alarm is updated through its snum, and with no existing alarm a new one is
        // created.
        if (clockInfo != null) {    // 编辑 更新
            observable = ApiClient.uploadScheduleEntry(device.didId, device.did, time, type, temp2, content,
                    tempFile, temp, clockInfo.snum, 2);
        } else {
            observable = ApiClient.uploadWeekSchedule(device.didId, device.did, time, type, temp2, content,
                    tempFile, temp);
        }

        mView.showLoadingDialog();

        // A one-element array lets the map step, which runs on an io thread, hand the saved record
        // to onNext on the main thread, because captured locals must be final.
        final VoiceTMClockInfo[] data = new VoiceTMClockInfo[]{null};
        final String finalTemp = temp;
        registerSubscription("submit", observable.map(new Func1<AddTelBookXInfoResponse,
                AddTelBookXInfoResponse>() {
            @Override
            public AddTelBookXInfoResponse call(AddTelBookXInfoResponse response) {
                // On status 1 the record is written to the local database before the UI sees the
                // response. A new record takes its snum from the server response.
                if (response.status == 1) {
                    data[0] = clockInfo;
                    if (data[0] == null) {
                        data[0] = new VoiceTMClockInfo();
                        data[0].did = device.did;
                        data[0].snum = response.snum;
                    }

                    data[0].content = content;
                    data[0].local = filePath;
                    data[0].time = time;
                    data[0].switch_flag = 2;
                    data[0].week_days = weekDaysTemp;
                    data[0].type = type;
                    data[0].upload_time = finalTemp;
                    VoiceTMClockInfoDao dao = new VoiceTMClockInfoDao();
                    dao.save(data[0]);
                }

                return response;

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<AddTelBookXInfoResponse>(mView) {
            @Override
            public void onNext(AddTelBookXInfoResponse response) {
                super.onNext(response);
                mView.showShortToast(response.message);

                // On success the saved record goes back in the launching intent under "KEY_DATA"
                // with RESULT_OK, and the screen closes.
                if (response.status == 1) {
                    Activity activity = mView.getActivity();
                    Intent intent = activity.getIntent();
                    intent.putExtra("KEY_DATA", data[0]);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        }));

    }

    /**
     * Called by the type picker and also by onCreate to restore a saved alarm. Types 1, 2 and 3
     * set the once, daily and custom label, and any other value is stored but leaves the label
     * unchanged.
     */
    @Override
    public void onTypeSelected(int type, String days) {

        this.clockType = type;
        this.weekDays = days;
        switch (type) {
            case 1:
                mView.getLabelView().setText(R.string.once);
                break;

            case 2:
                mView.getLabelView().setText(R.string.daily);
                break;

            case 3:
                mView.getLabelView().setText(R.string.diy);
                break;
        }
    }

    /**
     * Shared entry for touch handling and the auto-stop. When stopping, the animation goes back to
     * its first frame before it is stopped.
     */
    public void setRecording(boolean recording) {
        AnimationDrawable animation = (AnimationDrawable) mView.getRepeatView().getBackground();

        if (recording) {
            if (animation != null && !animation.isRunning()) {
                animation.start();
            }

            LogHelper.print("-------------开始录音-------------");
            startRecording();
        } else {

            if (animation != null && animation.isRunning()) {
                animation.selectDrawable(0);
                animation.stop();
            }

            stopRecording();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mView.getRepeatView().setOnTouchListener(this);
        // A click on the view returned by getDaysView submits the alarm.
        registerOnClickListener(mView.getDaysView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClock();
            }
        });


        // When editing, the saved clip path, type and days are restored, and the clip length is
        // shown rounded up in seconds, so 3,200 ms shows "04". If MediaPlayer.create returns null,
        // "00" is shown. The player is only used to read the duration and is released at once.
        VoiceTMClockInfo clockInfo = mView.getClockInfo();
        if (clockInfo != null) {
            filePath = clockInfo.local;
            this.clockType = clockInfo.type;
            this.weekDays = clockInfo.week_days;

            onTypeSelected(clockType, weekDays);

            if (!TextUtils.isEmpty(clockInfo.local)) {

                MediaPlayer mediaPlayer = MediaPlayer.create(mView.getContext(), Uri.parse(clockInfo.local));
                int duration = 0;

                mView.getTitleView().setText(String.format(Locale.getDefault(), "%02d", (int) (mediaPlayer != null
                        ? Math
                        .ceil(mediaPlayer.getDuration() / 1000.0f) : duration)));

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            mView.getRepeatBox().setEnabled(false);
        }

        // Discards the current clip by clearing the path, without deleting the file, disabling
        // playback and resetting the counter, so the next submit sends no file.
        registerOnClickListener(mView.getSoundView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePath = null;
                mView.getRepeatBox().setEnabled(false);

                mView.getTitleView().setText("00");
            }
        });


        // Opens the type picker with the current choice; the result comes back through
        // onTypeSelected because this presenter is the listener.
        registerOnClickListener(mView.getEndTimeView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClockTypeSelectedFragment fragment = ClockTypeSelectedFragment.newInstance(clockType, weekDays,
                        VoiceClockPresenter.this);
                fragment.show(mView.getSupportFragmentManager(), null);
            }
        });

        // Checking the box plays the clip and unchecking it pauses. When playback completes, the
        // listener unchecks the box and then stops and resets the player.
        mView.getRepeatBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 播放音频

                    if (!TextUtils.isEmpty(filePath)) {

                        if (player == null) {
                            player = new MediaPlayer();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mView.getRepeatBox().setChecked(false);
                                    if (player != null) {
                                        player.stop();
                                        player.reset();
                                    }
                                }
                            });

                        }

                        // stop and reset return the reused player to the idle state, which
                        // setDataSource requires.
                        player.stop();
                        player.reset();


                        try {
                            LogHelper.print("-------------------文件路径： " + filePath);
                            player.setDataSource(filePath);
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Starts only if this player is still the current one when
                                    // preparation finishes.
                                    if (mp == player) {
                                        mp.start();
                                    }
                                }
                            });

                            player.prepareAsync();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } else {
                    // 停止播放
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                }
            }
        });
    }

    /**
     * Stops any playback when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    /**
     * Holding the repeat view records for as long as the finger stays down. Returning true keeps
     * later events of the gesture coming to this listener, so ACTION_UP arrives. Other actions,
     * such as cancel, fall to default, and in that case only the 15-second auto-stop ends the
     * take.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mView.getRepeatView()) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getLocationInWindow(touchLocation);

                    setRecording(true);
                    break;

                case MotionEvent.ACTION_UP:
                    setRecording(false);
                    break;

                default:
                    break;
            }

            return true;
        }

        return false;
    }
}
