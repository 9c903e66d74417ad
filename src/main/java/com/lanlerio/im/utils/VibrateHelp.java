/*
 * Static vibration helpers that look up the system Vibrator on each call and keep the most recent
 * one in a shared static field so that stop can cancel it; calling stop before any vibration does
 * nothing.
 */
package com.lanlerio.im.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {

    private static Vibrator vibrator;

    /**
     * 停止震动
     *
     */
    public static void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 高级震动 按照给定的样式震动
     *
     * @param ms_segment
     *            震动时间间隔
     * @param ms_repeat
     *            震动重复
     */
    public static void vComplicated(Context context, long[] ms_segment,
                                    int ms_repeat) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Under Android's Vibrator API, ms_repeat is the index in the pattern to loop from, or
            // -1 to play the pattern once.
            vibrator.vibrate(ms_segment, ms_repeat);
        }
    }

    /**
     * 简单震动 按给定的毫秒数震动
     */
    public static void vSimple(Context context, int sec) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The value is passed to Vibrator.vibrate(long), which takes milliseconds.
        vibrator.vibrate(sec);
    }


}
