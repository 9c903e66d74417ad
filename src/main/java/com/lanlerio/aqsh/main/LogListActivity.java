/*
 * Lists the files of one directory, chosen by the integer "type" extra, and lets the user view,
 * open, unzip or convert each one. getTitleString sets logDir, listType and listPath, and
 * initViews needs those values, so it relies on getTitleString having run first. initViews loads
 * logFiles and passes them to a LogFileAdapter, whose item views call onClick with their position
 * as the view tag. Unzipping and the line conversion both write under logDir and then reopen this
 * same route with type 4 or 5 to list what they wrote.
 */
package com.lanlerio.aqsh.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.callback2.ActionCallback;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.ZipUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.core.file.FileOpener;
import app.rx.action.AbstractResponseAction;
import app.rx.action.MappingFunc;
import app.rx.action.EmptyErrorAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * startZipList and startDecryptedList resolve this same test/loglist route, so this screen reopens
 * itself with a different type.
 */
@Router("test/loglist")
public class LogListActivity extends BaseActivity implements View.OnClickListener {

    private TextView tipView;
    /**
     * Set from the type extra: 2 lists crash files, 3 lists logs plus zips from logDir, 4 lists a
     * folder passed in PARAM2, and 5 lists logDir/jmFile; any other value leaves listPath null.
     */
    private int listType;
    private String listPath;
    /**
     * App-specific Download folder built from the package name; unzip output and converted copies
     * are both written beneath it.
     */
    public String logDir;

    /**
     * Backs the adapter; the positions in this list are the tags that onClick reads back, so
     * entries must keep their order once the adapter holds the list.
     */
    private List<File> logFiles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.act_log_list;
    }

    /**
     * Besides returning the title, this fills logDir, listType and listPath; a missing extra
     * defaults to 1, which takes the last branch, leaves listPath null and uses the directory path
     * as the title.
     */
    @Override
    public String getTitleString() {
        logDir = "/storage/emulated/0/Android/data/" + getPackageName() + "/files/Download";
        int type = getIntent().getIntExtra("type", 1);
        listType = type;
        if (type == 2) {
            //查询crash日志
            listPath = StorageUtils.getAppDirectory(this, "CRASH_KEY");
            return "crash文件列表";
        } else if (type == 3) {
            //查询日志列表
            listPath = AppUtils.defaultName;
            return "日志列表";
        } else if (type == 4) {
            // Folder path put here by startZipList after a successful unzip.
            listPath = getIntent().getStringExtra("PARAM2");
            return "zip files";
        } else if (type == 5) {
            listPath = logDir + "/jmFile";
            return "已解密文件列表";
        } else {
            return logDir;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        tipView = (TextView) findViewById(R.id.tv_tip);
        //显示初始的发送日志时间
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getContext());
        String start = "send log startTime:" + preferenceStore.getString("START_SEND_LOG_TIME");
        String end = "send log endTime:" + preferenceStore.getString("END_SEND_LOG_TIME");
        ((TextView) findViewById(R.id.tv_sendloginfo)).setText(start + "\n" + end);

        // Keeps only plain files directly inside listPath, so subfolders are skipped; a missing or
        // non-directory path leaves the list empty.
        if (!TextUtils.isEmpty(listPath)) {
            File file = new File(listPath);
            if (file.exists() && file.isDirectory()) {
                File[] array;
                // listFiles returns null when the path cannot be listed, so the loop is skipped in
                // that case.
                if ((array = file.listFiles()) != null) {
                    for (File item : array) {
                        if (item.exists() && !item.isDirectory()) {
                            logFiles.add(item);
                        }
                    }
                }
            }
            // For types 3 and 4, sorts by the number formed from the file name without its
            // extension and with '-' and '_' removed, larger first; for example 12-34_56.txt gives
            // 123456. A name without a dot makes substring throw, and the catch only prints the
            // stack trace.
            if ((listType == 3 || listType == 4) && logFiles.size() > 1) {
                try {
                    Collections.sort(logFiles, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            String date1 = o1.getAbsolutePath();
                            date1 = date1.substring(date1.lastIndexOf("/") + 1, date1.lastIndexOf(".")).replace("-", "").replace("_", "");
                            String date2 = o2.getAbsolutePath();
                            date2 = date2.substring(date2.lastIndexOf("/") + 1, date2.lastIndexOf(".")).replace("-", "").replace("_", "");
                            return ParseUtils.parseLongOrZero(date2) <= ParseUtils.parseLongOrZero(date1) ? -1 : 1;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Type 3 also appends the .zip files found directly in logDir; they are added after the
        // sort, so they follow the sorted logs in directory-listing order.
        if (listType == 3) {
            String path = logDir;
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] array;
                if ((array = file.listFiles()) != null) {
                    for (File item : array) {
                        if (item.getName().endsWith(".zip") && item.exists() && !item.isDirectory()) {
                            logFiles.add(item);
                        }
                    }
                }
            }
        }

        // When nothing was found, no adapter is set and the tip view stays visible with a message;
        // the adapter's last flag is true only for type 5.
        if (logFiles.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new LogFileAdapter(getContext(), logFiles, this, listType == 5));
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText("file is not exist");
        }
    }

    /**
     * Each branch reads the adapter position from the view tag and checks it against logFiles
     * before using it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unzips into logDir under the file name with ".zip" removed, so a.zip goes to
            // logDir/a; if that target already exists, the dialog either lists it or deletes it
            // and unzips again.
            case R.id.decompression:
                int p = (int) v.getTag();
                if (p >= 0 && p < logFiles.size()) {
                    //文件解压缩,是否需要解密
                    boolean isDecrypted = false;
                    LogHelper.info("文件解压缩，是否需要解密：" + isDecrypted);
                    File tmp = logFiles.get(p);
                    String path = logDir + "/" + tmp.getName().replace(".zip", "");
                    File file = new File(path);
                    if (file.exists()) {
                        SgAlertDialog dialog = SgAlertDialog.newInstance("file is exist,use it?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startZipList(path);
                            }
                        });
                        // Cancel means rebuild: the existing target is deleted before compressFile
                        // writes into the same path.
                        dialog.setOnCancleClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                file.delete();
                                compressFile(path, tmp, isDecrypted);
                            }
                        });
                        dialog.show(getSupportFragmentManager(), null);
                    } else {
                        compressFile(path, tmp, isDecrypted);
                    }
                }
                break;
            // Hands the file's absolute path to FileOpener.
            case R.id.indicator:
                p = (int) v.getTag();
                if (p >= 0 && p < logFiles.size()) {
                    File file = logFiles.get(p);
                    String filePath = file.getAbsolutePath();
                    FileOpener.openFile(getContext(), filePath, "");
                }
                break;
            // A row tap shows the file in LogActivity, while zip files are refused with a toast;
            // PARAM2=true is added for every list type except 3 and 4.
            case R.id.rl_root:
                p = (int) v.getTag();
                if (p >= 0 && p < logFiles.size()) {
                    File file = logFiles.get(p);
                    String filePath = file.getAbsolutePath();
                    if (filePath.endsWith(".zip")) {
                        showShortToast("zip file can not open");
                        return;
                    }
                    Intent intent = new Intent(this, LogActivity.class);
                    intent.putExtra("path", filePath);
                    if (listType != 3 && listType != 4) {
                        intent.putExtra("PARAM2", true);
                    }
                    startActivity(intent);
                }
                break;
            // Writes a converted copy of the chosen file, under the same name, into logDir/jmFile
            // and then lists that folder; an existing copy brings up the same reuse-or-redo dialog
            // used for unzipping.
            case R.id.tv_decrypt:
                //文件解密
                LogHelper.info("文件转为解密文件");
                p = (int) v.getTag();
                if (p >= 0 && p < logFiles.size()) {
                    String encrypPath = logDir + "/jmFile";
                    final File src = logFiles.get(p);
                    final String dest = encrypPath + File.separator + src.getName();
                    File file = new File(dest);
                    if (file.exists()) {
                        SgAlertDialog dialog = SgAlertDialog.newInstance("file is exist,use it?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDecryptedList();
                            }
                        });
                        dialog.setOnCancleClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    file.delete();
                                    decryptFile(src, dest);
                                }
                            });
                            dialog.show(getSupportFragmentManager(), null);
                        } else {
                            decryptFile(src, dest);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Type 5 needs no path extra because getTitleString derives logDir/jmFile itself.
         */
        private void startDecryptedList () {
            Intent intent = Routers.resolve(getContext(), "SecurityGuard://test/loglist");
            intent.putExtra("type", 5);
            startActivity(intent);
        }

        /**
         * Passes the unzip output folder in PARAM2, where getTitleString reads it for type 4.
         */
        private void startZipList ( final String path){
            Intent intent = Routers.resolve(getContext(), "SecurityGuard://test/loglist");
            intent.putExtra("type", 4);
            intent.putExtra("PARAM2", path);
            startActivity(intent);
        }

        /**
         * The copy runs on the io scheduler and the result comes back on the main thread, where
         * the loading dialog is closed and the type 5 list opens; anything thrown out of the map
         * reaches the error action, which shows a toast. The subscription is registered under the
         * key "readFile".
         */
        private void decryptFile ( final File src, final String dest){
            showLoadingDialog();
            registerSubscription("readFile", Observable.just(dest).map(new MappingFunc<String, String>() {
                @Override
                public String transform(String s) {
                    FileWriter fwer = null;
                    InputStreamReader inputFr = null;
                    File file = null;
                    // Creates the parent folders and an empty target when needed, then opens a
                    // UTF-8 reader on the source and a writer on the target; exceptions here are
                    // only printed.
                    try {
                        file = new File(dest);
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        FileInputStream fin = new FileInputStream(src);
                        inputFr = new InputStreamReader(fin, "utf-8");
                        fwer = new FileWriter(file);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    BufferedReader br = new BufferedReader(inputFr);
                    try {
                        String str;
                        // Each line gets its newline back and passes through LogHelper.invertChars
                        // before it is written, with a flush after every line.
                        while ((str = br.readLine()) != null) {
                            fwer.write(LogHelper.invertChars(str + "\n"));
                            fwer.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Close failures are printed here, so they never reach the subscriber's
                        // error action.
                        try {
                            if (inputFr != null) {
                                try {
                                    inputFr.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            br.close();
                            if (fwer != null) {
                                fwer.close();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The value is ignored; the subscriber only needs the emission to know the
                    // copy finished.
                    return "";
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractResponseAction<String>() {
                        @Override
                        public void accept(String str) {
                            closeDialog();
                            startDecryptedList();
                        }
                    }, new EmptyErrorAction() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            closeDialog();
                            showShortToast("save file error");
                        }
                    }));
        }

        /**
         * Shows the loading dialog and unzips through ZipUtils.unzip, which reports through two
         * callbacks: onFirst closes the dialog and shows an error toast, while onSecond closes it
         * and opens the output folder as a type 4 list.
         */
        private void compressFile ( final String zipPath, File file,boolean isDecrypted){
            showLoadingDialog();
            ZipUtils.unzip(file.getAbsolutePath(), zipPath, new ActionCallback() {
                @Override
                public void onFirst() {
                    closeDialog();
                    showShortToast("zip to File Error");
                }

                @Override
                public void onSecond() {
                    closeDialog();
                    startZipList(zipPath);
                }
            }, isDecrypted);
        }
    }
