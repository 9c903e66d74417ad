/*
 * Loads a device's temperature measurements from a local store and from a server, and asks the
 * watch to take a new reading remotely. loadTempMeasures reads local pages on an IO thread. On the
 * first load it prunes records older than 30 days, then calls fetchTempRecords with the newest
 * local time; server rows are shown and written back locally. sendRemoteMeasureOrder posts a
 * command, and on code 200 pollMeasureDate re-fetches every 30 seconds. Polling ends when the view
 * cancels the "timerFindTempMeasureDate" subscription or after three fetches. Rx results are
 * observed on the Android main thread.
 */
package com.lanlerio.aqsh.temp.tempMeasure;

import android.text.TextUtils;

import com.lanlerio.aqsh.advertise.TempEntryDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.TempResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;
import app.api.ApiClient;
import app.command.CommandUrls;
import app.request.ApiRequest;
import app.net.callback.JsonResponseCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class TempMeasureActionImpl extends BaseRefreshAction<TempMeasureView> implements TempMeasureAction {

    private TempEntryDao repository;
    private final int pageSize = 30;

    TempMeasureActionImpl(TempMeasureView view) {
        super(view);
        if (repository == null) {
            repository = new TempEntryDao();
        }
    }

    /**
     * 加载测温列表
     */
    @Override
    public void loadTempMeasures(boolean firstLoad, String lastTime) {
        // The loading dialog opened here is closed by the success callback, or after an error by
        // whichever fetchTempRecords callback ends the server request.
        mView.showLoadingDialog();
        Observable<List<TempEntry>> observable = Observable.just(mView.getApp().getCurrentDevice())
                .map(new MappingFunc<Device, List<TempEntry>>() {
                    @Override
                    public List<TempEntry> transform(Device device) {
                        //删除一个月前的测温记录
                        if (firstLoad) {
                            // Only the first load prunes: the cutoff is the moment 30 days before
                            // now, formatted as yyyy-MM-dd HH:mm:ss, and the list deleteExpired
                            // returns is only logged.
                            Date date = DateUtils2.getDateAfterDays(-30);
                            String stamp = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", date);
                            List<TempEntry> tempEntries = repository.deleteExpired(device.did, stamp);
                            if (tempEntries != null && !tempEntries.isEmpty()) {
                                LogHelper.debug("Halvard entries = " + tempEntries.toString());
                            }
                        }

                        // The first load passes "", meaning query from the current time; load-more
                        // passes the c_time of the oldest row shown.
                        String queryTime = lastTime;
                        if (TextUtils.isEmpty(queryTime)) {
                            queryTime = DateUtils2.formatMillis("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                        }

                        return repository.findExpired(device.did, queryTime);
                    }
                });
        registerSubscription("loadTempMeasureInfo", observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<List<TempEntry>>() {
                    @Override
                    public void accept(List<TempEntry> tempEntries) {
                        mView.closeDialog();
                        // Stays null when the local page is empty, and fetchTempRecords then sends
                        // an empty c_time.
                        String lastLoadTime = null;
                        if (!tempEntries.isEmpty()) {
                            mView.showMeasureList(tempEntries, false);
                            // Element 0 is treated as the newest local record; its c_time is what
                            // the server fetch sends as c_time.
                            lastLoadTime = tempEntries.get(0).c_time;
                        }
                        else{
                            mView.showMeasureList(null, false);
                        }

                        // Only the first load chains a server fetch; load-more pages come from the
                        // local store alone.
                        if (firstLoad) {
                            fetchTempRecords(lastLoadTime);
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // After a local failure the server fetch still runs with no c_time, even
                        // for load-more; the dialog is closed by that request's callbacks rather
                        // than here.
                        fetchTempRecords(null);
                    }
                }));
    }

    /**
     * 取消轮询
     */
    @Override
    public void cancelMeasureTimer() {
        // Stops the polling started by pollMeasureDate; the view calls this once rows arrive while
        // a remote measurement is pending.
        unRegisterSubscription("timerFindTempMeasureDate");
    }

    @Override
    public void loadTempFormat() {
        // Reads the stored format on an IO thread; a missing entry gives 0, and an error also
        // falls back to 0, so the view receives a format either way.
        registerSubscription("loadTempFormatRecord", Observable.just(mView.getApp().getCurrentUser())
                .map(user -> findTempFormat(user))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer format) {
                        super.onNext(format);
                        mView.setTempFormat(format);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.setTempFormat(0);
                    }
                }));
    }

    private Integer findTempFormat(User user) {
        // The format is looked up per device and user, so a different current device can give a
        // different format.
        TempEntry entry = repository.findByUser(mView.getApp().getCurrentDevice().did, user.userId);
        return entry == null ? 0 : entry.tempFormat;
    }

    /**
     * 获取服务器测温记录
     *
     * @param newDate 本地最新的一条记录
     */
    @Override
    public void fetchTempRecords(String newDate) {
        // Captured here so saveMeasureData tags records with the device that was current when the
        // request was built, even if the response arrives later.
        final Device device = mView.getApp().getCurrentDevice();
        HashMap<String, String> params = new HashMap<>();
        params.put("did", device.did);
        // A null newDate is sent as an empty c_time rather than being left out.
        if (newDate != null) {
            params.put("c_time", newDate);
        } else {
            params.put("c_time", "");
        }
        params.put("language", ApiClient.getLanguage());
        params.put("timestamppp", String.valueOf(System.currentTimeMillis()));

        ApiRequest.newBuilder()
                .setParams(params)
                .setApiName("findBodytempNewInfo")
                .setSuccessCallback(new JsonResponseCallback<TempResponse>("yyyy-MM-dd HH:mm:ss") {
                    @Override
                    protected void handleData(TempResponse tempResponse) {
                        // Every response refreshes the list as remote (isRemote true) and closes
                        // the dialog; only a non-empty list is saved locally.
                        if (tempResponse != null) {
                            List<TempEntry> entries = tempResponse.data;
                            if (entries != null && !entries.isEmpty()) {
                                mView.showMeasureList(entries, true);
                                // saveEntries sets did and flag on these same TempEntry objects
                                // that were just handed to the view.
                                saveMeasureData(entries, device);
                            } else {
                                mView.showMeasureList(null, true);
                            }
                        } else {
                            mView.showMeasureList(null, true);
                        }
                        mView.closeDialog();
                    }
                })
                .setErrorCallback((code, msg) -> onFindRecordError(code, msg))
                .setFailureCallback(msg -> onFindRecordFailure(msg))
                .build()
                .postBySignNoSid();
    }

    /**
     * Server errors and transport failures only log and close the dialog; the list is left as it
     * was.
     */
    private void onFindRecordError(int code, String msg) {
        LogHelper.info("Halvard findTempMeasureByDate code=" + code + "msg=" + msg);
        mView.closeDialog();
    }

    private void onFindRecordFailure(String msg) {
        LogHelper.info("Halvard findTempMeasureByDate msg=" + msg);
        mView.closeDialog();
    }

    /**
     * The write runs on an IO thread with no observeOn; its result and any error go only to
     * BaseSubscriber.
     */
    private void saveMeasureData(List<TempEntry> temperatureEntries, Device device) {
        registerSubscription("saveMeasureData", Observable.just(temperatureEntries)
                .map(entries -> saveEntries(device, entries))
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<String>()));
    }

    private String saveEntries(Device device, List<TempEntry> entries) {
        // Each server record is tagged with the device id and flag 1 before saving; the
        // format-change screen saves its entry with flag 2.
        for (TempEntry entry : entries) {
            entry.did = device.did;
            entry.flag = 1;
            repository.save(entry);
        }
        // The empty string only gives map a value to emit.
        return "";
    }

    /**
     * 发送远程测温指令
     */
    @Override
    public void sendRemoteMeasureOrder(final String newestTime) {
        String content = CommandUrls.buildLoggedCommandAlt(mView.getApp().getCurrentDevice().did, "D185");
        mView.showLoadingDialog(R.string.sending);
        Map<String, String> param = new HashMap<>();
        param.put("sendurl", content);
        param.put("language", ApiClient.getLanguage());
        param.put("timestamppp", String.valueOf(System.currentTimeMillis()));
        ApiRequest.newBuilder()
                .setApiName("v2_sendOrder")
                .setParams(param)
                .setSuccessCallback(new JsonResponseCallback<BaseCmdResponse>() {
                              @Override
                              protected void handleData(BaseCmdResponse baseCmdResponse) {
                                  mView.closeDialog();
                                  // 200 means the order was accepted and polling starts; 600 and
                                  // 601 show the device-offline toast; any other code is a send
                                  // failure. Every non-200 path re-enables the button through
                                  // onRemoteMeasureFinished.
                                  int code = baseCmdResponse.code;
                                  switch (code) {
                                      case 200:
                                          //指令已发送成功
                                          //显示"请稍候"
                                          mView.showLoadingDialog(R.string.temp_new_temp_please_wait);
                                          // The please-wait dialog is closed by the first poll
                                          // response, since fetchTempRecords closes the dialog on
                                          // every outcome.
                                          pollMeasureDate(newestTime);
                                          break;

                                        case 600:
                                        case 601:
                                            mView.showShortToast(R.string.device_out_of_line);
                                            mView.onRemoteMeasureFinished();
                                            break;

                                      default:
                                          mView.showShortToast(R.string.send_failed);
                                          mView.onRemoteMeasureFinished();
                                          break;
                                  }
                              }
                          }
                )
                .setErrorCallback((code, msg) -> onRemoteOrderError(code, msg))
                .setFailureCallback(msg -> onRemoteOrderFailure(msg))
                .build()
                .postBySign();
    }

    /**
     * Both callbacks close the sending dialog and re-enable the measure button, because no polling
     * starts.
     */
    private void onRemoteOrderError(int code, String msg) {
        LogHelper.info("Halvard sendRemoteMeasureOrder code=" + code + "msg=" + msg);
        mView.closeDialog();
        mView.onRemoteMeasureFinished();
    }

    private void onRemoteOrderFailure(String msg) {
        LogHelper.info("Halvard sendRemoteMeasureOrder msg=" + msg);
        mView.closeDialog();
        mView.onRemoteMeasureFinished();
    }

    /**
     * 指令发送成功后，轮询是否收到手表返回信息
     *
     * @param timestamp 查询时间戳
     */
    private void pollMeasureDate(final String timestamp) {
        // interval(30, 30, SECONDS) emits 0 at 30 s, 1 at 60 s, 2 at 90 s and 3 at 120 s. Ticks 0
        // to 2 each fetch, so at most three fetches run, and tick 3 ends the wait. Using the key
        // that cancelMeasureTimer removes lets the view stop polling early.
        registerSubscription("timerFindTempMeasureDate", Observable.interval(30, 30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<Long>() {
            @Override
            public void accept(Long s) {
                if (s > 2) {
                    mView.onRemoteMeasureFinished();
                    unRegisterSubscription("timerFindTempMeasureDate");
                } else {
                    // The timestamp captured when the order was sent is reused on every poll, not
                    // the newest row shown at that moment.
                    fetchTempRecords(timestamp);
                }
            }
        }, new ErrorHandlerAction(mView)));
    }
}
