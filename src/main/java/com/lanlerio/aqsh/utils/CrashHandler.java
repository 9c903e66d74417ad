/*
 * Installs one process-wide handler for uncaught exceptions that writes a crash report file before
 * passing the exception on. configure() can change the directory, prefix and suffix of the shared
 * instance, and init() stores the application context and swaps in the handler.
 * uncaughtException() writes the time, app and device details and the stack trace, then calls the
 * previously installed handler or kills the process.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理错误崩溃日志。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{

    /**
     * Created eagerly; configure() and init() both act on this one instance.
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * 保存异常信息的目录
     */
    private String logDir = Environment.getExternalStorageDirectory().getPath() + "/AQSH/log/";

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Set by init(); writeDeviceInfo reads it, so init() must run before any crash is reported.
     */
    private static Context appContext;

    /**
     * 文件名前缀，默认 crash
     */
    private String filePrefix = "crash";

    /**
     * 文件名后缀，默认 .txt
     */
    private String fileSuffix = ".txt";

    private CrashHandler(){

    }

    /**
     * Writes nothing when external storage is not mounted. The file name uses hyphens in place of
     * colons in the time, as prefix + "yyyy-MM-dd HH-mm-ss" + suffix; two crashes within the same
     * second get the same name, and FileWriter replaces the earlier file.
     */
    private void dumpCrash(Throwable ex) throws IOException {
        // 检查挂载状态
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Log.w("AQSH_CrashHandler", "sdcard unmounted,skip dump exception");
            return;
        }

        File dirs = new File(logDir);
        if (!dirs.exists()){
            dirs.mkdirs();
        }

        long currentTime = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTime));
        String fileTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(currentTime));
        // logDir is joined by plain concatenation, so a directory given to configure() needs a
        // trailing separator.
        File file = new File(logDir + filePrefix + fileTime + fileSuffix);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            writeDeviceInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e){
            Log.e("AQSH_CrashHandler", "dump crash info failed");

        }
    }

    /**
     * 写设备相关信息。
     * @param pw
     * @throws PackageManager.NameNotFoundException
     */
    private void writeDeviceInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = appContext.getPackageManager();
        PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(info.versionName);
        pw.print('_');
        pw.println(info.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    public static CrashHandler configure(String logDir,String filePrefix,String fileSuffix){
        instance.filePrefix = filePrefix;
        instance.fileSuffix = fileSuffix;
        instance.logDir = logDir;
        return instance;
    }

    /**
     * The previous default handler is saved before this one replaces it, so uncaughtException can
     * forward to it.
     */
    public void init(Context ctx){
        appContext = ctx.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            dumpCrash(ex);
            afterDump();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ex.printStackTrace();
        // Forwarding lets the earlier handler deal with the exception as it normally would; with
        // none saved, the process kills itself.
        if (defaultHandler != null){
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }

    }

    /**
     * Empty hook, called only when dumpCrash returns without throwing.
     */
    private void afterDump(){

    }
}
