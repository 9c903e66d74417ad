/*
 * Loads and saves a device's timed temperature measurements, combining a local BTTimerMeasureDao
 * cache with the server through RxJava. loadEntries reads the cache on an IO thread and hands the
 * result to the view. It then fetches from the server, whose reply replaces the cached rows and is
 * shown again. saveEntry uploads one entry, and a successful reply updates that entry's cached
 * row. On the main thread the presenter then shows a toast, and either refetches when time_id is
 * empty or asks the view to flip a switch back after a failed toggle.
 */
package com.lanlerio.aqsh.temp.tempTimer;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.dao.BTTimerMeasureDao;
import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BTTimerMeasureResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.api.ApiClient;
import app.rx.action.ErrorHandlerAction;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class TempTimerPresenter extends BaseRefreshAction<TempTimerView> implements TempTimerAction {

    /**
     * Local store keyed by device did, used only inside map steps that run on the IO scheduler.
     */
    private BTTimerMeasureDao cache;

    TempTimerPresenter(TempTimerView baseView) {
        super(baseView);
        if (cache == null) {
            cache = new BTTimerMeasureDao();
        }
    }

    /**
     * 散发网络请求 获取服务器 定时时间 数据
     *
     * @param did did
     */
    private void fetchRemoteEntries(String did) {
        // map runs on the IO scheduler together with the request, so the database writes in
        // convertResponse stay off the main thread. Only the resulting list is delivered on the
        // main thread.
        Subscription s = ApiClient.getTimerMeasure(did)
                // 转换 服务器响应数据 到 数据集合
                .map(bodyTempTimeSetResponse -> convertResponse(did, bodyTempTimeSetResponse))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entries -> onEntriesLoaded(entries),
                        new ErrorHandlerAction(mView));
        registerSubscription("findBodyTempTimeSetInfo", s);
    }

    /**
     * 将服务器相应时间数据转换为 list 数据集合
     *
     * @param did      did
     * @param response 响应数据
     * @return list 数据集合
     */
    private List<BTTimerMeasureEntry> convertResponse(String did, BTTimerMeasureResponse response) {

        List<BTTimerMeasureEntry> entries = new ArrayList<>();

        // Any status other than 1, or missing or empty data, yields an empty list and leaves the
        // cache untouched, and the view treats an empty list as no change.
        if (response.status == 1 && response.data != null && !response.data.isEmpty()) {
            for (BTTimerMeasureEntry entry : response.data) {
                entry.did = did;
                entries.add(entry);
                // Keeps at most two entries to match the screen's two slots, e.g. four returned
                // entries store and show only the first two.
                if (entries.size() == 2) {
                    break;
                }
            }
            // 删除对应设备 定时检测 数据
            cache.deleteByDid(did);
            // 保存数据至数据库
            cache.saveAll(entries);
            // 返回 响应数据
            return entries;
        }
        return entries;
    }

    /**
     * 体测 定时检测  获取到服务器 定时 数据后回调
     *
     * @param entries 数据集合
     */
    private void onEntriesLoaded(List<BTTimerMeasureEntry> entries) {
        mView.setEntries(entries);
    }

    /**
     * 加载本地数据库 定时检测数据 存在则展示
     * @return list 数据集合
     */
    private List<BTTimerMeasureEntry> loadCachedEntries(String did) {

        List<BTTimerMeasureEntry> entries = cache.findByDid(did);
        // A null lookup becomes an empty list, so the view always receives a list.
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

    /**
     * 加载本地缓存数据库数据 回调
     * @param did did
     * @param entries 缓存数据
     */
    private void onCachedEntriesLoaded(String did, List<BTTimerMeasureEntry> entries) {
        mView.setEntries(entries);
        // 展示缓存后 走服务器
        fetchRemoteEntries(did);
    }

    @Override
    public void loadEntries() {
        // The current device's did is read on the calling thread before the work switches
        // schedulers.
        String did = mView.getApp().getCurrentDevice().did;
        Subscription s = Observable.just(did)
                .map(did1 -> loadCachedEntries(did1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entries -> onCachedEntriesLoaded(did, entries),
                        new ErrorHandlerAction(mView));
        registerSubscription("loadBodyTempTimeSetInfo", s);
    }

    /**
     * 处理 保存数据的响应
     *
     * @param entry    定时数据
     * @param response response
     * @return 是否成功
     */
    private Boolean handleSaveResponse(BTTimerMeasureEntry entry, BaseResponse response) {
        // Only status 1 counts as success. The cached row matching did and time_id is then
        // replaced by the uploaded entry.
        if (response.status == 1) {
            cache.deleteByDidAndTimeId(entry.did, entry.time_id);
            cache.save(entry);
            return true;
        }
        return false;
    }

    /**
     * 数据保存完毕回调
     *
     * @param entry 定时数据
     * @param close 失败时是否恢复开关状态
     * @param succeed 是否成功
     */
    private void onSaveFinished(BTTimerMeasureEntry entry, boolean close, Boolean succeed) {
        if (succeed) {
            mView.showShortToast(R.string.commit_success);
            // An empty time_id triggers a full reload from the server for this device, which
            // replaces the cache and both view slots.
            if (TextUtils.isEmpty(entry.time_id)) {
                fetchRemoteEntries(entry.did);         //time_id为空时重新获取服务器数据
            }
        } else {
            mView.showShortToast(R.string.device_out_of_line);
            // close is the revertOnFailure flag. Switch toggles pass true because the view flipped
            // open before saving, while edits from the setting screen pass false.
            if (close) {
                mView.toggleSwitch();                //如果是关闭或打开操作失败
            }
        }
    }

    /**
     * 保存 定时检测 时间数据
     */
    @Override
    public void saveEntry(BTTimerMeasureEntry entry, boolean close) {
        mView.showLoadingDialog();
        // Errors from the request go to ErrorHandlerAction instead of onSaveFinished, so the toast
        // and switch revert run only when a response arrives.
        Subscription s = ApiClient.uploadTimerMeasure(entry)
                .map(baseResponse -> handleSaveResponse(entry, baseResponse))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(succeed -> onSaveFinished(entry, close, succeed),
                        new ErrorHandlerAction(mView));
        registerSubscription("upBodyTempTimeSetInfo", s);
    }
}
