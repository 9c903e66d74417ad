/*
 * Lazily creates one shared MediaManager from the context that VideoConfig holds, and routes all
 * call-sound playback and stopping through it. The manager is built only once, with whatever
 * context VideoConfig has at that moment, so VideoConfig.init should run before the first
 * getInstance call.
 */
package com.lanlerio.im.utils;

import com.lanlerio.im.MediaManager;

public class MediaUtils {
    /**
     * The holder class is loaded on the first getInstance call, and the JVM's class initialization
     * builds the single instance exactly once.
     */
    static class Holder {
        static MediaUtils instance = new MediaUtils();
    }

    public static MediaUtils getInstance() {
        return Holder.instance;
    }

    private MediaManager mediaManager;

    private MediaUtils() {
        mediaManager = new MediaManager(VideoConfig.getInstance().getContext());
    }

    /**
     * 播放呼叫声音
     */
    public void playCallSound(){
        if (getInstance().mediaManager != null) {
            // Stopping first makes the new sound replace the current one instead of overlapping
            // it; playingRingtones skips this step.
            getInstance().mediaManager.stop();
            getInstance().mediaManager.player((byte) 21);
        }
    }

    /**
     * 播放提示音
     */
    public void playingFinishSound(){
        if (getInstance().mediaManager != null) {
            getInstance().mediaManager.stop();
            getInstance().mediaManager.playFinishSound();
        }
    }

    /**
     * 播放来电铃音
     */
    public void playingRingtones() {
        if (getInstance().mediaManager != null) {
            getInstance().mediaManager.player((byte) 22);
        }
    }

    /**
     * 停止所有声音
     */
    public void stopAll() {
        if (getInstance().mediaManager != null) {
            getInstance().mediaManager.stop();
        }
    }

    /**
     * 停止播放呼叫声音
     */
    public void stopPlayingCallSound() {
        if (getInstance().mediaManager != null) {
            getInstance().mediaManager.stop();
        }
    }

    /**
     * 停止播放来电铃音
     */
    public void stopPlayingRingtones() {
        if (getInstance().mediaManager != null) {
            getInstance().mediaManager.stop();
        }
    }

}
