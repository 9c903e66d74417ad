/*
 * Decides whether the device can be located: the location app-op must be allowed, and there must
 * be non-empty cell info or, when Wi-Fi is on, non-empty Wi-Fi scan results.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class LocationChecker {

    /**
     * 检查是否可以进行定位
     *
     * @param context 上下文
     * @return 可以进行定位返回 true, 否则返回 false
     */
    public static boolean canLocate(Context context) {
        // Any exception thrown while querying the system services yields false rather than
        // propagating.
        try {
            boolean isPermitFine = PermissionUtils2.hasLocationOp(context, true);
            boolean isPermitCoarse = PermissionUtils2.hasLocationOp(context, true);
            // 获取 TelephonyManager 实例
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 获取 WifiManager 实例
            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // 当前环境是否有可用的基站数据
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<CellInfo> cellList = telephonyManager.getAllCellInfo();

                // 当前 Wi-Fi 是否可用
                if (wifiManager.isWifiEnabled()) {
                    // 获取当前可用 Wi-Fi 信息列表
                    List<ScanResult> scanResultList = wifiManager.getScanResults();
                    // Example: an empty cell list, two scan results and the op allowed gives true;
                    // with the op denied it gives false whatever the signals.
                    return (((cellList != null && !cellList.isEmpty())
                            || (scanResultList != null && !scanResultList.isEmpty()))
                            && (isPermitFine || isPermitCoarse));

                    // 当前 Wi-Fi 不可用
                } else {
                    // With Wi-Fi off, scan results are not consulted, so only cell data can make
                    // this true.
                    return ((cellList != null
                            && !cellList.isEmpty())
                            && (isPermitFine || isPermitCoarse));
                }
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only below API 17, where getAllCellInfo is unavailable, so those devices always
        // report false.
        return false;
    }
}
