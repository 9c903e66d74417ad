/*
 * Sends a start-measurement command for heart rate and loads heart-rate history page by page for a
 * BpmView. showDeviceState sends the command on the io scheduler and hands the checked response to
 * onCommandResult on the main thread. showDeviceRecord fetches records after lastId and inserts a
 * day-title Bpm before each change of day. It then calls showBpmList with the grouped list and, on
 * a first page, showBpm with its first reading. Both requests are registered by key through
 * registerSubscription.
 */
package com.lanlerio.aqsh.ui.fun.health.bpm;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.fun.health.BpmView;
import com.lanlerio.aqsh.ui.fun.health.HealthBasePresenter;
import com.lanlerio.aqsh.ui.fun.health.HealthDeviceView;
import com.lanlerio.securitysdk.bean.Bpm;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.FindBmpInfoResponse;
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

public class BpmPresenter extends HealthBasePresenter<BpmView> implements HealthDeviceView {
    public BpmPresenter(BpmView view) {
        super(view);
    }


    @Override
    public void showDeviceState(Device currentDevice, boolean localConnect) {
        //测量心率
        String cmd;
        if (localConnect) {
            cmd = CommandUrls.buildCommandD73(currentDevice.did, 1);
            LogHelper.debug("ChenHao, 发送远程测量心率/血压命令 cmd = " + cmd);
        } else {
            cmd = CommandUrls.buildCommandD73(currentDevice.did, 1);
        }

        // The response is mapped through ResponseCodeChecker before onCommandResult; errors go to
        // an ErrorHandlerAction built with the view.
        registerSubscription("sendStartMeasureCmd", ApiClient.sendBaseCommand(cmd)
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseCmdResponse>() {
                    @Override
                    public void accept(BaseCmdResponse commandResultEntity) {
                        mView.onCommandResult(commandResultEntity);
                    }
                }, new ErrorHandlerAction(mView)));
    }

    @Override
    public void showDeviceRecord(Device currentDevice, final String lastId, final Date lastDate) {
        // "0" marks a first page; the flag later decides whether the view replaces its list and
        // updates its summary.
        final boolean isRefresh = "0".equals(lastId);
        registerSubscription("findHistoryData", ApiClient.getBmpInfo(currentDevice.didId, currentDevice.did, lastId)
                .subscribeOn(Schedulers.io())
                .map(new MappingFunc<FindBmpInfoResponse, List<Bpm>>() {
                    @Override
                    public List<Bpm> transform(FindBmpInfoResponse findBpxyInfoResponse) {
                        List<Bpm> datas = findBpxyInfoResponse.data;
                        if (datas != null) {
                            List<Bpm> results = new ArrayList<>();
                            Date lastDate2 = lastDate;
                            for (Bpm data : datas) {
                                // createtime is parsed from the record on each use, and lastDate2
                                // carries the previous page's last day so a page continuing that
                                // day adds no header. For example, a null lastDate and readings on
                                // days X, X, Y give title X, reading, reading, title Y, reading.
                                if (null == lastDate2 || !DateUtils2.isSameDayDates(lastDate2, parseDate(data.createtime))) {
                                    Bpm title = new Bpm();
                                    title.isTitle = true;
                                    title.titleString = DateUtils2.formatDateSmart(parseDate(data.createtime));

                                    results.add(title);
                                }
                                results.add(data);
                                lastDate2 = parseDate(data.createtime);
                            }
                            return results;
                        }
                        // A null data field is passed through as null rather than as an empty
                        // list.
                        return datas;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<List<Bpm>>() {
                    @Override
                    public void accept(List<Bpm> data) {
                        mView.showBpmList(data, isRefresh);

                        if (isRefresh) {
                            // When the list opens with a title, as it does for a null lastDate,
                            // index 1 is the first reading; with one element or none the summary
                            // is cleared.
                            if (null != data && data.size() > 1)
                                mView.showBpm(data.get(1));
                            else
                                mView.showBpm(null);
                        }
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // 加载失败不显示任何Bpm
                        super.call(throwable);
                        // A failed load still reports a null list, so a refresh can clear the list
                        // and summary, while a failed load-more leaves existing rows in place.
                        mView.showBpmList(null, isRefresh);
                        if (isRefresh) {
                            mView.showBpm(null);
                        }
                    }
                }));
    }
}
