/*
 * Records microphone audio to an AMR narrow-band file while a centred popup shows a volume image
 * or a cancel hint. A caller gets an instance from obtain, calls start with the output file, may
 * toggle setCancelled while recording, and then calls stop. stop reports a kept file through
 * RecordListener.onRecordFinished and otherwise usually calls onRecordFailed. The recording flag
 * links the parts: start sets it once the MediaRecorder runs, stop clears it, and the 200 ms
 * volume poller unsubscribes when it sees it cleared. At 15 seconds the info listener calls stop
 * on its own.
 */
package com.lanlerio.aqsh.ui.fun.chat.record;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VoiceRecorder {

    /**
     * The poller's index grows with loudness, so the first frame is shown at the lowest levels.
     */
    private final int[] animFrames = {
            R.drawable.record_anim_01,
            R.drawable.record_anim_02,
            R.drawable.record_anim_03,
            R.drawable.record_anim_04,
            R.drawable.record_anim_05,
            R.drawable.record_anim_06,
            R.drawable.record_anim_07};
    private Activity activity;
    private PopupWindow popupWindow;
    private View cancelView;
    private View recordingView;
    private ImageView volumeView;
    private RecordListener listener;
    private Subscription volumeSubscription;
    private MediaRecorder recorder;
    private File outputFile;
    /**
     * Set through setCancelled; when true at stop, the file is deleted instead of reported.
     */
    private boolean cancelled;
    private boolean recording;
    /**
     * Taken right after MediaRecorder.start; stop rejects clips shorter than one second from it.
     */
    private long startTime;

    public static VoiceRecorder obtain(Activity activity, RecordListener listener) {
        return new VoiceRecorder(activity, listener);
    }

    private VoiceRecorder(Activity activity, RecordListener listener) {
        this.activity = activity;
        this.listener = listener;

        popupWindow = new PopupWindow(this.activity);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Loading a drawable by id straight from the Activity needs Lollipop, so older versions go
        // through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(this.activity.getDrawable(R.drawable.shape_chat_recording_background));
        } else {
            popupWindow.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.shape_chat_recording_background));
        }

        View view = LayoutInflater.from(this.activity).inflate(R.layout.view_recording, null);
        popupWindow.setContentView(view);

        recordingView = view.findViewById(R.id.view_chat_recording);
        volumeView = (AppCompatImageView) recordingView.findViewById(R.id.view_recording_volumn);
        cancelView = view.findViewById(R.id.view_chat_cancer);
    }

    private void startVolumeMonitor() {

        LogHelper.print("------------开始更新音量--------------");

        // Any earlier poller is unsubscribed so that only one updates the volume view.
        if (volumeSubscription != null && !volumeSubscription.isUnsubscribed()) {
            volumeSubscription.unsubscribe();
        }

        // Ticks come from the computation scheduler but are observed on the main thread because
        // they change a view.
        volumeSubscription = Observable.interval(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);

                        // Once recording is false or the recorder is gone, the poller unsubscribes
                        // itself.
                        if (recording && recorder != null) {
                            LogHelper.print("------------更新音量--------------");

                            // getMaxAmplitude gives the peak since the previous call, turned into
                            // 20*log10(amp); zero maps to 0.
                            int amp = recorder.getMaxAmplitude();
                            int db = 0;
                            if (amp > 0) {
                                db = (int) (20.0 * Math.log10((double) amp));
                            } else {
                                db = 0;
                            }

                            int blockSize = 0;
                            // 42 / 7 is integer division, so blockSize is 6; each 6 dB above 49
                            // moves one frame, and the index is clamped to 0..6, the last frame.
                            // E.g. amp 10000 gives 80 dB and (80-49)/6 = 5, while amp 1000 gives
                            // 60 dB and frame 1.
                            blockSize = (int) Math.ceil(42 / animFrames.length);
                            int frameIndex = (db - 49) / blockSize;
                            frameIndex = frameIndex < 0 ? 0 : frameIndex;
                            frameIndex = frameIndex > blockSize ? blockSize : frameIndex;
                            if (volumeView != null) {
                                volumeView.setBackgroundResource(animFrames[frameIndex]);
                            }

                        } else {
                            LogHelper.print("------------停止更新音量任务--------------");

                            if (volumeSubscription != null && !volumeSubscription.isUnsubscribed()) {
                                volumeSubscription.unsubscribe();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (cancelled) {
            recordingView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
            recordingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * cancelled is reset and the recording view shown before anything can fail, so the popup and
     * vibration happen even when setup then fails.
     */
    public void start(File outFile, boolean showPopup) throws RecordException {
        this.outputFile = outFile;
        this.cancelled = false;

        cancelView.setVisibility(View.GONE);
        recordingView.setVisibility(View.VISIBLE);

        if (showPopup) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
        }

        DeviceUtils.vibrateBriefly(activity);

        // A path with no parent directory ends in RecordException 1002, leaving the popup up if it
        // was shown.
        if (outFile.getParentFile() == null) {
            LogHelper.print("--------文件路径不可用----------");
            throw new RecordException(1002);
        }

        // Setup goes on only when the parent directory exists or can be created; otherwise it just
        // logs and no recording starts.
        if (outFile.getParentFile().exists() && outFile.getParentFile().isDirectory() || outFile.getParentFile().mkdirs()) {

            // stop releases the recorder without clearing this field, so this release may meet an
            // already released instance and is guarded.
            if (recorder != null) {
                try {
                    recorder.release();
                } catch (Exception e) {
                    LogHelper.print("-----------释放录音失败-----------" + e);
                }
                recorder = null;
            }

            try {
                // Calls follow MediaRecorder's required order: source, then format, then encoder
                // and output, then prepare before start; the 15000 ms max duration triggers the
                // info listener below.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setMaxDuration(15 * 1000);
                recorder.setAudioEncodingBitRate(16);
                recorder.setOutputFile(outFile.getAbsolutePath());
                // On a recorder error the instance is reset and released, but the field and the
                // recording flag stay as they are until stop runs.
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        LogHelper.print("----------录音错误------------错误码： " + what);
                        mr.reset();
                        mr.release();
                    }
                });
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        // Reaching the max duration ends recording through stop; a RecordException
                        // from it is passed on as onRecordFailed.
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            LogHelper.print("----------录音最长时间------------");
                            try {
                                stop();
                            } catch (RecordException e) {
                                e.printStackTrace();
                                listener.onRecordFailed();
                            }
                        }
                    }
                });
                recorder.prepare();
                recorder.start();
                // recording becomes true only after start succeeds, before the poller and
                // startTime are set.
                recording = true;
                LogHelper.print("-------------启动录音音量检测-------------");
                startVolumeMonitor();
                startTime = System.currentTimeMillis();

            } catch (Exception e) {
                LogHelper.print(e);
                LogHelper.print("-----------录音设备不可用-------------");
            }

        } else {
            LogHelper.print("--------创建文件夹失败----------");
        }
    }

    /**
     * Without a recorder, a true recording flag and an output file, it only clears the flag,
     * dismisses the popup and calls onRecordFailed.
     */
    public void stop() throws RecordException {
        LogHelper.print("--------结束录音--------");
        if (recorder != null && recording && outputFile != null) {
            // Cleared first so that the volume poller stops on its next tick whatever happens
            // below.
            recording = false;

            try {
                recorder.stop();
                recorder.reset();
                recorder.release();

                // A clip under 1000 ms throws 1001 inside the try; the generic catch below catches
                // it and throws a new 1001.
                if (System.currentTimeMillis() - startTime < 1000) {
                    LogHelper.print("-------------录音时间太短---------------");
                    throw new RecordException(1001);
                }

                // A kept recording goes to onRecordFinished and the method returns without
                // dismissing the popup; a cancelled one is deleted and falls through to
                // dismissPopup and onRecordFailed.
                if (!cancelled) {
                    listener.onRecordFinished(outputFile);
                    return;
                } else {
                    LogHelper.print("-------------删除录音--------------");
                    try {
                        if (outputFile.exists() && outputFile.delete()) {
                            LogHelper.print("-------------删除录音成功--------------");
                        }
                    } catch (Exception e) {
                        LogHelper.print(e);
                    }
                    recording = false;
                    cancelled = false;
                }
            } catch (NullPointerException e) {
                LogHelper.print("-----------停止录音异常------------" + e);
                throw new RecordException(1003);
            } catch (Exception e) {
                LogHelper.print(e);
                LogHelper.print("-----------停止录音异常------------" + e);
                throw new RecordException(1001);
            }

        } else {
            recording = false;
            LogHelper.print("-----------当前未在录音中------------");
        }

        dismissPopup();
        listener.onRecordFailed();

    }

    public interface RecordListener {

        void onRecordFinished(File outputFile);

        void onRecordFailed();
    }

}
