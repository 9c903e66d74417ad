/*
 * Opens the log file and writes the device header into it. With no preset path, it picks a name of
 * the form date_index, kept in preferences under SG_LOG_FILE_NAME. A new day starts at index 0 and
 * an oversize file moves on to the next index, so each day's log is split into numbered files. A
 * preset path is opened as given.
 */
package com.lanlerio.util.log;

import android.content.Context;
import android.text.TextUtils;

import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class RotatingFileLogWriter extends FileLogWriter {
    @Override
    public boolean init(Context context) {
        boolean result = false;
        if (TextUtils.isEmpty(this.filePath)) {
            PreferenceStore instance = PreferenceStore.getInstance(context);
            // This directory is also stored in AppUtils.defaultName, which LogManager.clearLogFile
            // uses to find the current file.
            String defaultName = "/storage/emulated/0/Android/data/" + context.getPackageName() + "/files/Download/.3glogfile/";
            AppUtils.defaultName = defaultName;
            String lastFileName = instance.getString("SG_LOG_FILE_NAME");
            // No stored name, or a name from another day, starts today's index 0. Otherwise the
            // stored name is reused unless its file has grown too large.
            if (TextUtils.isEmpty(lastFileName)) {
                // 同一天日志 生成不同日志文件名称→(xxxx_0)
                LogHelper.info("日志文件名称为空");
                lastFileName = DateUtils2.formatDate("yyyy-MM-dd", new Date()) + "_" + 0;
                instance.putString2("SG_LOG_FILE_NAME", lastFileName);
                this.filePath = defaultName + lastFileName;
            } else if (isOutdated(lastFileName)) {
                // 日志时间跟当前时间不一致 生成以当前日期结尾的日志文件
                LogHelper.info("日志文件超过一天");
                lastFileName = DateUtils2.formatDate("yyyy-MM-dd", new Date()) + "_" + 0;
                this.filePath = defaultName + lastFileName;
                instance.putString2("SG_LOG_FILE_NAME", lastFileName);
            } else {
                // 正常使用之前的文件存储日志
                this.filePath = defaultName + lastFileName;
                File file = new File(this.filePath + ".txt");
                // 使用之前日志的文件名称 判断文件大小是否超过上限
                if (file.exists() && isFileTooLarge(file)) {
                    // 文件过大时 使用新的日志文件存储日志
                    int timeIndex = 0;
                    // The index is the part after the underscore, so "yyyy-MM-dd_2" becomes
                    // "yyyy-MM-dd_3". An unreadable index counts as 0 and gives _1. The new name
                    // is stored so the next init continues from it.
                    String[] split = lastFileName.split("_");
                    try {
                        timeIndex = Integer.parseInt(split[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeIndex = 0;
                    }
                    String newLog = split[0] + "_" + (timeIndex + 1);
                    LogHelper.info("日志文件大小超过1M使用新文件存储 newFileName：" + newLog);
                    this.filePath = defaultName + newLog;
                    instance.putString2("SG_LOG_FILE_NAME", newLog);
                } else {
                    LogHelper.info("日志文件使用之前的 lastFielName:" + lastFileName);
                }
            }
            // The stored name has no extension; ".txt" is added only to the path, matching how
            // clearLogFile rebuilds it.
            this.filePath += ".txt";
            LogHelper.info("logPath:" + this.filePath);

            File file = null;
            try {
                file = new File(this.filePath);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    LogHelper.info("LogFileWriter 中生成日志文件 logPath:" + this.filePath);
                }
                //true表示追加输出
                this.writer = new FileWriter(file, true);
                this.ready = true;
                //文件读写成功
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                this.ready = false;
            }
        } else {
            try {
                // A preset path is opened without append, so an existing file is truncated, and no
                // ".txt" is added.
                this.writer = new FileWriter(new File(this.filePath));
                this.ready = true;
                //文件读写成功
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                this.ready = false;
            }
        }
        if (isReady()) {
            //写入工作设备信息基础信息
            writeDeviceInfo(context);
        }
        return result;
    }

    /**
     * 描述：日志文件大小是否超过上限
     */
    private boolean isFileTooLarge(File file) {
        long mLength = 0;
        long fileSize = 0;
        if (file.exists()) {
            mLength = file.length();
            // Size is counted in whole kilobytes, with anything under 1024 bytes counted as 1. The
            // limit is 1024 KB times AppUtils.retryCount: with retryCount 2, a 2,097,152-byte file
            // (2048 KB) counts as too large.
            fileSize = mLength < 1024 ? 1 : (mLength / 1024);
        }
        return fileSize >= (1024 * AppUtils.retryCount);
    }

    /**
     * 描述：判断是否为过期日志文件 超过一天的为过期日志
     */
    private boolean isOutdated(String lastFileName) {
        /*
         * xxxx-xx-xx_1.txt
         * filePath  xxxx-xx-xx_1
         */
        boolean result = true;
        // A name that does not split into exactly two parts counts as outdated, which forces a
        // fresh index-0 file for today.
        String[] arr = lastFileName.split("_");
        if (arr != null && arr.length == 2) {
            String datetime = arr[0];
            Date logDate = DateUtils2.parseDateOrNow("yyyy-MM-dd", datetime);
            Date now = new Date();
            result = !DateUtils2.isSameDayDates(logDate, now);
        }
        return result;
    }

}
