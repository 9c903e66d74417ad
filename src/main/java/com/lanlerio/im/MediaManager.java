/*
 * Plays call sounds through one MediaPlayer field: a looping dial tone, the device's default
 * ringtone for incoming calls, and a one-shot hang-up sound. Each play call creates a new player
 * and overwrites the field, so stop only reaches the most recent one. The application context is
 * used when none was given.
 */
package com.lanlerio.im;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.dawoodwatches.R;

/**
 * 音频播放管理器
 * 目前可播放 挂断、拨号，等待接听铃声 3个声音
 */
public class MediaManager {
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * Type codes for player(); any other value plays nothing.
     */
    public static final byte TYPE_CALLING = 0x15;
    public static final byte TYPE_ANSWER = 0x16;

    public MediaManager(Context mContext) {
        this.mContext = mContext;
    }

    private Context getContext() {
        if (mContext == null) {
            mContext = AQSHApplication.getInstance();
        }
        return mContext;
    }

    /**
     * Only stops playback; it does nothing beyond stop.
     */
    public void close() {
        stop();
    }

    public void playFinishSound() {
        mMediaPlayer = MediaPlayer.create(getContext(), R.raw.sound_hand_off);
        mMediaPlayer.start();
    }

    public void player(byte type) {
        if (mContext == null) {
            mContext = AQSHApplication.getInstance();
        }
        switch (type) {
            case TYPE_CALLING:
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.sound_dial);
                // Looping makes the dial tone repeat until stop is called.
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
                break;
            case TYPE_ANSWER:
                // The ringtone is prepared synchronously; any failure is printed and nothing
                // plays.
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    public void stop() {
        // Only a player that is still playing is stopped; a one-shot sound that has finished is
        // left as it is.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }
}
