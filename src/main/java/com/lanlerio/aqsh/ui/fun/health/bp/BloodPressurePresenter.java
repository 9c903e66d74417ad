/*
 * Asks a health device to start a measurement and loads its blood pressure history a page at a
 * time, forwarding both results to the BpxyView. onHealthSetLoaded builds a command string, sends
 * it on the io scheduler and hands the checked response to the view on the main thread.
 * onHealthRecordLoaded fetches records after lastId, shifts each timestamp and inserts a day-title
 * entry before every change of day. It then passes the grouped list and, on a first page, its
 * first record to the view. Each request is registered under its own key with
 * registerSubscription.
 */
package com.lanlerio.aqsh.ui.fun.health.bp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.fun.health.BpxyView;
import com.lanlerio.aqsh.ui.fun.health.HealthBasePresenter;
import com.lanlerio.aqsh.ui.fun.health.HealthDataView;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.FindBpxyInfoResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BloodPressurePresenter extends HealthBasePresenter<BpxyView> implements HealthDataView {

    public BloodPressurePresenter(BpxyView action) {
        super(action);
    }

    @Override
    public void onHealthSetLoaded(Device device, boolean localConnect) {
        //测量血压
        String cmd;
        // localConnect picks which of two command builders is used; both get the device did and
        // the value 1.
        if (localConnect) {
            cmd = CommandUrls.buildCommandD73(device.did, 1);
            LogHelper.debug("ChenHao, 发送远程测量心率/血压命令 cmd = " + cmd);
        } else {
            cmd = CommandUrls.buildCommandD95(device.did, 1);
        }

        // The response goes through ResponseCodeChecker before it reaches onCmdResponse, and
        // failures go to an ErrorHandlerAction built with the same view.
        registerSubscription("sendMeasureCommand", ApiClient.sendBaseCommand(cmd)
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseCmdResponse>() {
                    @Override
                    public void accept(BaseCmdResponse baseCmdResponse) {
                        mView.onCmdResponse(baseCmdResponse);
                    }
                }, new ErrorHandlerAction(mView)));
    }

    @Override
    public void onHealthRecordLoaded(Device device, final String lastId, final Date lastDate) {
        // A lastId of "0" marks a first page; the same flag later tells the view to replace its
        // list instead of appending, and to update its summary.
        final boolean isRefresh = "0".equals(lastId);
        registerSubscription("findHistoryData", ApiClient.getBpxyInfo(device.didId, device.did, lastId)
                .subscribeOn(Schedulers.io())
                .map(new MappingFunc<FindBpxyInfoResponse, List<FindBpxyInfoResponse.PcpPdp>>() {
                    @Override
                    public List<FindBpxyInfoResponse.PcpPdp> transform(FindBpxyInfoResponse findBpxyInfoResponse) {
                        List<FindBpxyInfoResponse.PcpPdp> datas = findBpxyInfoResponse.data;
                        if (datas != null) {
                            List<FindBpxyInfoResponse.PcpPdp> results = new ArrayList<>();
                            Date lastDate2 = lastDate;
                            for (FindBpxyInfoResponse.PcpPdp data : datas) {
                                // The timestamp is rewritten on the response object itself, so the
                                // day comparison, the title text and the list the view receives
                                // all use the shifted time.
                                data.createtime = DateUtils2.addTimeZoneOffset(data.createtime);
                                // lastDate2 starts at the previous page's last date, so a page
                                // that continues the same day gets no repeated header. For
                                // example, with lastDate on day X and records on X, X, Y, the
                                // result is record, record, title Y, record; with lastDate null
                                // the list always opens with a title.
                                if (null == lastDate2 || !DateUtils2.isSameDayDates(lastDate2, data.createtime)) {
                                    FindBpxyInfoResponse.PcpPdp title = new FindBpxyInfoResponse.PcpPdp();
                                    title.isTitle = true;
                                    title.titleString = DateUtils2.formatDateSmart(data.createtime);

                                    results.add(title);
                                }
                                results.add(data);
                                lastDate2 = data.createtime;
                            }
                            return results;
                        }
                        // A null data field is passed on as null rather than as an empty list.
                        return datas;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<List<FindBpxyInfoResponse.PcpPdp>>() {
                    @Override
                    public void accept(List<FindBpxyInfoResponse.PcpPdp> data) {
                        mView.onBpxyInfoList(data, isRefresh);
                        if (isRefresh) {
                            // When the list opens with a title, as it does for a null lastDate,
                            // index 1 is the first record; a list of one element or none leaves
                            // the summary empty.
                            if (data != null && data.size() > 1) {
                                mView.onBpxyInfo(data.get(1));
                            } else {
                                mView.onBpxyInfo(null);
                            }
                        }
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        // On error the view still gets a call with a null list, so a refresh can
                        // clear stale rows and the summary, while a failed load-more keeps the
                        // rows it has.
                        mView.onBpxyInfoList(null, isRefresh);
                        if (isRefresh) {
                            mView.onBpxyInfo(null);
                        }
                    }
                }));
    }
}
