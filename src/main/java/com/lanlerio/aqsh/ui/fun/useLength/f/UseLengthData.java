/*
 * Maps each app code to a display-name string resource and an icon drawable resource, and carries
 * one usage query's result: the server code, the rows kept for display and the sum of their
 * durations. AppUseEntry is one row, and its compareTo orders rows longest first. The presenter
 * fills the result from the server reply using these maps, and the fragment reads it to draw the
 * list.
 */
package com.lanlerio.aqsh.ui.fun.useLength.f;

import androidx.annotation.NonNull;

import com.lanlerio.dawoodwatches.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UseLengthData {

    /**
     * Both maps hold the same 20 codes. Looking up a code that is not a key returns null, and
     * unboxing that into an int field throws NullPointerException, so every code a device may show
     * needs an entry in both maps.
     */
    public static final Map<String, Integer> nameResIds = new HashMap<>();
    public static final Map<String, Integer> iconResIds = new HashMap<>();

    static {
        // nameResId
        nameResIds.put("QQ", R.string.use_length_QQ);
        nameResIds.put("KDGS", R.string.use_length_KDGS);
        nameResIds.put("ZZXY", R.string.use_length_ZZXY);
        nameResIds.put("ZFB", R.string.use_length_ZFB);
        nameResIds.put("XKY", R.string.use_length_XKY);
        nameResIds.put("XD", R.string.use_length_XD);
        nameResIds.put("FFZD", R.string.use_length_FFZD);
        nameResIds.put("QTDZ", R.string.use_length_QTDZ);
        nameResIds.put("FKSX", R.string.use_length_FKSX);
        nameResIds.put("WL", R.string.use_length_WL);
        nameResIds.put("HHT", R.string.use_length_HHT);
        nameResIds.put("YYBF", R.string.use_length_YYBF);
        nameResIds.put("SPBF", R.string.use_length_SPBF);
        nameResIds.put("THSC", R.string.use_length_THSC);
        nameResIds.put("SPTH", R.string.use_length_SPTH);
        nameResIds.put("LPSC", R.string.use_length_LPSC);
        nameResIds.put("XJ", R.string.use_length_XJ);
        nameResIds.put("XC", R.string.use_length_XC);
        nameResIds.put("KCB", R.string.use_length_KCB);
        nameResIds.put("SZ", R.string.use_length_SZ);

        // iconResId
        iconResIds.put("QQ", R.drawable.use_length_ic_qq);
        iconResIds.put("KDGS", R.drawable.use_length_ic_kdgs);
        iconResIds.put("ZZXY", R.drawable.use_length_ic_zzxy);
        iconResIds.put("ZFB", R.drawable.use_length_ic_zfb);
        iconResIds.put("XKY", R.drawable.use_length_ic_xky);
        iconResIds.put("XD", R.drawable.use_length_ic_xd);
        iconResIds.put("FFZD", R.drawable.use_length_ic_ffzd);
        iconResIds.put("QTDZ", R.drawable.use_length_ic_qtdz);
        iconResIds.put("FKSX", R.drawable.use_length_ic_fxsx);
        iconResIds.put("WL", R.drawable.use_length_ic_wechat);
        iconResIds.put("HHT", R.drawable.use_length_ic_hht);
        iconResIds.put("YYBF", R.drawable.use_length_ic_yybf);
        iconResIds.put("SPBF", R.drawable.use_length_ic_spbf);
        iconResIds.put("THSC", R.drawable.use_length_ic_thsc);
        iconResIds.put("SPTH", R.drawable.use_length_ic_spth);
        iconResIds.put("LPSC", R.drawable.use_length_ic_lpsc);
        iconResIds.put("XJ", R.drawable.use_length_ic_xj);
        iconResIds.put("XC", R.drawable.use_length_ic_xc);
        iconResIds.put("KCB", R.drawable.use_length_ic_kcb);
        iconResIds.put("SZ", R.drawable.use_length_ic_sz);
    }

    /**
     * deviceTypeA is the fragment's default; whichever type is chosen is sent with each usage
     * request.
     */
    public static String deviceTypeA = "D178";
    public static String deviceTypeB = "D179";

    /**
     * Server result code, copied even when it is not 200 so the fragment can pick its empty-state
     * message.
     */
    public int code;
    /**
     * Sorted longest first; empty unless the code is 200 and at least one row passed the filter.
     */
    public List<AppUseEntry> entries;
    /**
     * Sum in seconds of the kept rows only, not of every row the server sent.
     */
    public int totalDuration;

    /**
     * 单个应用的使用时长信息，按时长从大到小排序
     */
    public static class AppUseEntry implements Comparable<AppUseEntry> {

        public int nameResId;
        public int iconResId;
        /**
         * Always 200 for rows the presenter builds, since rows are parsed only on that code.
         */
        public int resultCode;
        public int duration;

        @Override
        public int compareTo(@NonNull AppUseEntry other) {
            // Reversed subtraction gives descending order: with this entry at 120 and other at 300
            // the result is 180, so this entry sorts after the 300-second one.
            return other.duration - duration;

        }
    }

}
