/*
 * Loads one device's per-app usage times and turns them into rows for the view. showSelectedName
 * shows a loading dialog and requests the data for the current device and the given type. On an IO
 * thread, the reply is mapped into a UseLengthData: on code 200, each element from index 2 is
 * split into an app code and a number of seconds, rows whose code the view does not list are
 * dropped, the kept durations are summed, and the rows are sorted longest first. On the main
 * thread the dialog is closed and the result goes to setDataType; any error goes there as null.
 */
package com.lanlerio.aqsh.ui.fun.useLength.ui;

import android.text.TextUtils;

import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.aqsh.ui.fun.useLength.UseLengthItemView;
import com.lanlerio.aqsh.ui.fun.useLength.UseLengthListView;
import com.lanlerio.aqsh.ui.fun.useLength.f.UseLengthData;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.FindSelectionWifiResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.AbstractResponseAction;
import app.rx.action.MappingFunc;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UseLengthPresenter extends BaseRefreshAction<UseLengthListView> implements UseLengthItemView {

    UseLengthPresenter(UseLengthListView view) {
        super(view);
    }

    @Override
    public void showSelectedName(String deviceType) {

        // Closed again in both the success and the error callback, so it never stays open after a
        // reply.
        mView.showLoadingDialog(R.string.use_length_loading);

        // findDeviceUseLength 查询单个设备应用产品使用时长
        registerSubscription("findDeviceUseLength",
                ApiClient.getSelectionWifi(CommandUrls.buildLoggedCommand(mView.getApp().getCurrentDevice().did, deviceType))
                        .map(new MappingFunc<FindSelectionWifiResponse, UseLengthData>() {
                            @Override
                            public UseLengthData transform(FindSelectionWifiResponse response) {

                                // The code is copied even when it is not 200, so the view can show
                                // the offline or failure tip.
                                UseLengthData data = new UseLengthData();
                                data.code = response.code;

                                List<UseLengthData.AppUseEntry> entries = new ArrayList<>();

                                // Any other code leaves the entries empty and totalDuration at 0.
                                if (response.code == 200) {

                                    List<String> responseData = response.data;

                                    if (responseData != null && !responseData.isEmpty()) {

                                        // 从索引 2 开始进行解析
                                        int size = responseData.size();
                                        // When the reply has two elements or fewer the loop does
                                        // not run and no rows are produced.
                                        for (int i = 2; i < size; i++) {
                                            UseLengthData.AppUseEntry entry = new UseLengthData.AppUseEntry();

                                            String serverItem = responseData.get(i);

                                            if (!TextUtils.isEmpty(serverItem)) {
                                                // splitResults[0] 为应用类型编号，splitResults[1] 为该类型软件使用的时间，单位为秒
                                                String[] splitResults = serverItem.split("\\+");
                                                String appCodeName = splitResults[0];

                                                if (splitResults.length == 2) {

                                                    // Only codes the view listed through getItems are
                                                    // kept; the rest are logged and skipped.
                                                    if (mView.getItems().contains(appCodeName)) { // 检验当前应用使用时长是否需要展示
                                                        entry.nameResId = UseLengthData.nameResIds.get(appCodeName);
                                                        entry.iconResId = UseLengthData.iconResIds.get(appCodeName);
                                                        // A non-numeric time throws NumberFormatException
                                                        // inside map, which sends the error to the second
                                                        // callback, so the view gets null and shows the
                                                        // failure tip.
                                                        entry.duration = Integer.valueOf(splitResults[1]);
                                                        entry.resultCode = response.code;

                                                        // Only kept rows are added, so the total matches
                                                        // what the list shows.
                                                        data.totalDuration += entry.duration;

                                                        entries.add(entry);
                                                    } else {
                                                        LogHelper.debug("Tester 当前应用使用时长不需要展示 appCodeName = " + appCodeName);
                                                    }
                                                } else {
                                                    LogHelper.debug("Tester 应用使用时长，截取长度错误，忽略当前应用使用时长解析");
                                                }

                                            } else {
                                                LogHelper.debug("Tester 应用使用时长空字符串，放弃解析");
                                            }
                                        }

                                    } else {
                                        LogHelper.debug("Tester 暂无应用使用时长数据");
                                    }
                                }

                                data.entries = entries;
                                // Sorting in place after the assignment still orders data.entries,
                                // since both names refer to the same list.
                                Collections.sort(entries);

                                return data;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<UseLengthData>() {
                            @Override
                            public void accept(UseLengthData data) {
                                mView.closeDialog();
                                mView.setDataType(data);
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mView.closeDialog();
                                // Passing null makes the view record the failure code 600 and
                                // clear its rows.
                                mView.setDataType(null); // 走这里，说明请求失败
                            }
                        })
        );
    }
}
