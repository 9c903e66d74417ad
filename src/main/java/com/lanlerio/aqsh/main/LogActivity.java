/*
 * Screen that shows a log file named by the intent's path extra, falling back to
 * AppUtils.defaultName. initViews sets up a share action and a waiting message, and 500 ms later
 * loadLogContent reads the file on an io thread through readLogFile. The size, path and contents
 * are then shown on the main thread. The loading flag is set before the read and cleared on
 * success or error, and key presses are swallowed while it is set. Lines pass through
 * LogHelper.invertChars unless the PARAM2 extra is true.
 */
package com.lanlerio.aqsh.main;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;

import app.core.file.FileOpener;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.MappingFunc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Router("test/log")
public class LogActivity extends BaseActivity {
    // Blocks key events while the log file is being read
    private boolean loading;

    /**
     * Resolved in initViews; the share action and the reader both use it.
     */
    private String logPath;
    private TextView contentView;
    private boolean rawMode;
    private TextView shareView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event, so back and the other keys do nothing until the read
        // finishes or fails.
        if (loading) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_log_act;
    }

    @Override
    public String getTitleString() {
        return "Log file";
    }

    @Override
    protected void initViews() {
        super.initViews();

        shareView = findViewById(R.id.lib_tv_right);
        // The right title-bar view may be absent from the layout, so the share action is set up
        // only when that view is found.
        if (shareView != null) {
            shareView.setText("share");
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads logPath at click time, so it uses the path resolved below, including
                    // the fallback.
                    FileOpener.openFile(getContext(), logPath, "");
                }
            });
        }

        logPath = getIntent().getStringExtra("path");
        rawMode = getIntent().getBooleanExtra("PARAM2", false);
        if (TextUtils.isEmpty(logPath)) {
            logPath = AppUtils.defaultName;
        }

        contentView = findViewById(R.id.tv_log);

        // This is false only when AppUtils.defaultName is empty as well.
        if (!TextUtils.isEmpty(logPath)) {


            contentView.setText("Reading log file,Please be patient and wait...\nfile path：" + logPath);
            // The read starts 500 ms later so the waiting text is drawn first. The isFinishing
            // check skips the read if the screen is already closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        loading = true;
                        loadLogContent();
                    }
                }
            }, 500);
        } else {
            contentView.setText("file path is null");
        }


    }

    private void loadLogContent() {
        registerSubscription("showFile",
                Observable.just(logPath).map(new MappingFunc<String, String>() {
                    @Override
                    public String transform(String s) {
                        File file = new File(logPath);

                        // The size is in whole kilobytes by integer division, for example 2560
                        // bytes gives 2K. A missing file has length 0.
                        String fileSize = file.length() / 1024 + "K,onlyJf:" + LogManager.getInstance().isOnlyJf();
                        Log.i("fileSize:" + fileSize);
                        String logContent = readLogFile(file);
                        return fileSize + "\nfile path：" + file.getAbsolutePath() + "\n" + logContent;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<String>() {
                            @Override
                            public void accept(String s) {
                                // Both the success path and the error path clear loading; if
                                // either did not, keys would stay blocked.
                                loading = false;
                                contentView.setText(s);
                            }
                        }, new EmptyErrorAction() {
                            @Override
                            public void call(Throwable throwable) {
                                super.call(throwable);
                                loading = false;
                            }
                        }));

    }

    /**
     * Reads the file as UTF-8 one line at a time and appends a newline after each line. If an I/O
     * error occurs while reading, it is printed and the text read so far is returned.
     */
    private String readLogFile(File file) {
        InputStreamReader isr = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String str = "";
        StringBuilder sb = new StringBuilder("");
        try {
            while ((str = br.readLine()) != null) {
                if (rawMode) {
                    sb.append(str).append("\n");
                } else {
                    // In non-raw mode the newline goes through invertChars together with the line.
                    sb.append(LogHelper.invertChars(str + "\n"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // isr and br wrap the same stream, so it is closed twice; errors from either close are
            // only printed.
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
