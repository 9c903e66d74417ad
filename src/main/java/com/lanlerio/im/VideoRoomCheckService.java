/*
 * Runs a start-only Android service whose intent actions drive a background thread that polls the
 * video room of the current device through one shared VideoChatTaskProcessor. Each pass of
 * CheckCallingThread alternates between a room check and a CHECK_TIME sleep, but only while the
 * current device passes hasRyCategory. isRunning, curPhase and isRoomCheckPause are shared between
 * onStartCommand and that thread: pausing keeps the thread alive in a sleep-only phase, and
 * resuming or starting puts it back into the checking phase. One-off checks, for the current
 * device or for every device passing isRyThree, are called directly from onStartCommand, so they
 * work whether or not the poller was started.
 */
package com.lanlerio.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoRoomCheckService extends Service {

    /**
     * 立即检查房间
     */
    public static final String ACTION_ROOM_CHECK_NOW = "action.room.check.now";

    /**
     * Runs checkJFAll once, covering every device that passes isRyThree instead of only the
     * current one; skipped while paused.
     */
    public static final String ACTION_ROOM_CHECK_ALL = "action.room.check.all";
    /**
     * 开始：轮询线程
     */
    public static final String ACTION_ROOM_CHECK_START = "action.room.check.start";
    /**
     * 暂停：轮询进程
     */
    public static final String ACTION_ROOM_CHECK_PAUSE = "action.room.check.pause";
    /**
     * 重新开始：轮询进程
     */
    public static final String ACTION_ROOM_CHECK_RESUME = "action.room.check.resume";
    /**
     * 停止轮询，销毁轮询线程
     */
    public static final String ACTION_ROOM_STOP = "action.room.check.stop";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created lazily by startCheckThread and set to null by stop and onDestroy, so the next start
     * builds a fresh Thread; its loop runs while isRunning, which is set just before start and
     * cleared on stop.
     */
    private CheckCallingThread callingThread;
    /**
     * 是否正在运行
     */
    private boolean isRunning = false;

    class CheckCallingThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The current device is read again on every pass, so a device switch takes effect on
            // the next cycle.
            while (isRunning) {
                Device mCurDevice = AQSHApplication.getInstance().getCurrentDevice();

                if (DeviceStatusUtils.hasRyCategory(mCurDevice)) {
                    switch (curPhase) {
                        case PHASE_SLEEP:
                            LogHelper.info("轮询线程开始休眠");
                            // The phase is advanced before sleeping, so the pass after the sleep
                            // checks; a pauseCheck during the sleep overwrites it with PHASE_PAUSE
                            // and wins.
                            curPhase = PHASE_ENTERING_GROUP_ROOM;
                            try {
                                // stop clears isRunning before interrupting, so an interrupted
                                // sleep ends here and the while condition then exits the loop.
                                Thread.sleep(CHECK_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogHelper.error("后台轮询线程已死");
                            }
                            break;
                        case PHASE_ENTERING_GROUP_ROOM:
                            checkRoom();
                            curPhase = PHASE_SLEEP;
                            break;
                        // Sleep-only phase; the thread leaves it only when checkResume or
                        // startCheckThread reset curPhase.
                        case PHASE_PAUSE: {// 暂停状态
                            try {
                                Thread.sleep(CHECK_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogHelper.error("后台轮询线程已死");
                            }
                        }
                        break;
                    }
                } else {
                    // Devices without the capability just sleep and retry, leaving curPhase as it
                    // was.
                    LogHelper.warn("改设备没有此功能");
                    try {
                        Thread.sleep(CHECK_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogHelper.error("后台轮询线程已死");
                    }
                }
            }
        }
    }

    /**
     * Uses a fresh processor per matching device instead of the shared field, so the did held by
     * the current-device processor is not overwritten.
     */
    private void checkJFAll() {
        if (!isRoomCheckPause) {
            LogHelper.info("开始检查房间信息");
            List<Device> devices = AQSHApplication.getInstance().getDevices();
            Device device;
            for (int i = 0; i < devices.size(); i++) {
                device = devices.get(i);
                if (DeviceStatusUtils.isRyThree(device)) {
                    VideoChatTaskProcessor mProc = new VideoChatTaskProcessor(VideoConfig.getInstance().getContext());
                    mProc.setDid(device.did);
                    mProc.setContext(getApplication());
                    mProc.checkRoom();
                }
            }
        }
    }

    /**
     * Wall-clock time of the last check that got past the 1 s guard; shared by thread-driven and
     * intent-driven checks.
     */
    private long lastCheckRoomTime;
    private boolean isRoomCheckPause;

    /**
     * Clears the pause and checks at once; if the poller is running, a pass within a second is
     * skipped by the guard in checkRoom, e.g. resume at 0 ms, thread pass at 300 ms returns early
     * and the thread sleeps again.
     */
    private void checkResume() {
        isRoomCheckPause = false;
        curPhase = PHASE_ENTERING_GROUP_ROOM;
        checkRoom();
    }

    /**
     * 只检查一次房间
     */
    private void checkRoom() {
        if (!isRoomCheckPause) {
            // Math.abs keeps the guard working if the clock steps back; with the last check at
            // 10000, a call at 10600 returns here and one at 11200 proceeds.
            if (Math.abs(lastCheckRoomTime - System.currentTimeMillis()) < 1000) {
                LogHelper.info("上次检查房间间隔小于1s");
                return;
            }
            // Stamped before the processor runs, so a check that fails still counts toward the 1 s
            // window.
            lastCheckRoomTime = System.currentTimeMillis();
            LogHelper.info("开始检查房间信息");
            Device mCurDevice = AQSHApplication.getInstance().getCurrentDevice();
            // The one processor built in the constructor is reused, its did replaced with the
            // current device's each time.
            processor.setDid(mCurDevice.did);
            processor.setContext(getApplication());
            processor.checkRoom();
        } else {
            // An attempted check while paused pushes the poller into its sleep-only phase.
            curPhase = PHASE_PAUSE;
        }
    }

    /**
     * Only checks stop; the thread stays alive and keeps waking every CHECK_TIME.
     */
    private void pauseCheck() {
        isRoomCheckPause = true;
        curPhase = PHASE_PAUSE;
    }

    private void stop() {
        isRunning = false;
        if (null != callingThread) {
            callingThread.interrupt();
            callingThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same shutdown as stop; the interrupt is skipped when the thread is already flagged.
        isRunning = false;
        if (null != callingThread) {
            if (!callingThread.isInterrupted()) {
                callingThread.interrupt();
            }
            callingThread = null;
        }
    }

    public class RoomInfo {

        public String room_num;
        public int count;
        public String ticket;
        public String type;
        public String start_time;
        public String start_man;
    }

    public class CheckOnlineResponse {

        public int status;
        public String msg;
        public ArrayList<RoomInfo> data;
    }

    /**
     * Milliseconds the poller sleeps per cycle, so thread-driven checks come at most about once
     * per 15 s.
     */
    protected final int CHECK_TIME = 15 * 1000;
    /**
     * Defaults to 0, which matches none of the phase constants; startCheckThread sets it before
     * the thread first runs.
     */
    private byte curPhase;
    private final byte PHASE_ENTERING_GROUP_ROOM = -10;
    protected final byte PHASE_SLEEP = -11;
    private final byte PHASE_PAUSE = -14;
    private VideoChatTaskProcessor processor;


    public VideoRoomCheckService() {
        processor = new VideoChatTaskProcessor(VideoConfig.getInstance().getContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may pass a null intent; it is ignored here.
        if (null != intent) {
            String action = intent.getAction();
            if (ACTION_ROOM_CHECK_RESUME.equals(action)) {
                checkResume();
                LogHelper.print("轮询重新开始");
            } else if (ACTION_ROOM_CHECK_PAUSE.equals(action)) {
                pauseCheck();
                LogHelper.print("轮询暂停");
            } else if (ACTION_ROOM_CHECK_START.equals(action)) {
                startCheckThread();
                LogHelper.print("轮询启动");
            } else if (ACTION_ROOM_CHECK_NOW.equals(action)) {
                // Works without the poller thread, still subject to the pause flag and the 1 s
                // guard.
                checkRoom();
                LogHelper.print("立即检测（仅检查一次）");
            } else if (ACTION_ROOM_STOP.equals(action)) {
                stop();
                LogHelper.print("停止轮询");
            } else if(ACTION_ROOM_CHECK_ALL.equals(action)){
                LogHelper.print("检查房间所有视频设备");
                checkJFAll();
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Clears the pause and forces the checking phase; if the thread is already alive nothing new
     * starts, so this acts as a resume whose check comes on the thread's next pass.
     */
    public void startCheckThread() {
        isRoomCheckPause = false;
        curPhase = PHASE_ENTERING_GROUP_ROOM;
        if (null == callingThread) {
            callingThread = new CheckCallingThread();
        }
        if (!callingThread.isAlive()) {
            isRunning = true;
            callingThread.start();
        }

    }
}
