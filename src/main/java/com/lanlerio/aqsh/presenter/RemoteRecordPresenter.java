package com.lanlerio.aqsh.presenter;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanlerio.aqsh.adapter.RemoteRecordAqshAdapter;
import com.lanlerio.aqsh.advertise.RecordDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Record;
import com.lanlerio.aqsh.data.entity.RemoteRecordEntry;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.view2.ListRefreshView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.RemoteRecordResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Remote recording: the ok button asks the watch to record (D58), the recordings it uploads are
 * listed from the server and kept in t_record, and a tap downloads one once and plays it. A long
 * press hides a recording on this phone (status 2, which RecordDao skips).
 */
public class RemoteRecordPresenter extends BaseRefreshAction<ListRefreshView> implements RemoteRecordAqshAdapter.RecordActionListener {

    private static final int PAGE_SIZE = 20;

    /**
     * The adapter holds this same list, so it is only changed in place.
     */
    private final List<Record> records = new ArrayList<>();
    private RemoteRecordAqshAdapter adapter;
    private MediaPlayer mediaPlayer;
    private View playingView;

    public RemoteRecordPresenter(ListRefreshView view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext()));
        adapter = new RemoteRecordAqshAdapter(mView.getContext(), records);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        mView.getSwipeLayout().setOnRefreshListener(this);
        mView.getSwipeLayout().setOnLoadMoreListener(this);
        registerOnClickListener(mView.getFooterView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecordCommand();
            }
        });
        loadLocalRecords(false);
        fetchRecords();
    }

    @Override
    public void onRefresh() {
        fetchRecords();
    }

    @Override
    public void onLoadMore() {
        loadLocalRecords(true);
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        super.onDestroy();
    }

    /**
     * D58 asks the watch to record now; it uploads the recording when done, and a refresh lists it.
     */
    private void sendRecordCommand() {
        Device device = mView.getApp().getCurrentDevice();
        mView.showLoadingMsg(R.string.command_sending);
        registerSubscription("remoteRecord", ApiClient.sendBaseCommand(CommandUrls.buildCommandD58(device.did, device.model))
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        super.onNext(response);
                        mView.closeLoadingMsg();
                        if (response.code == 200) {
                            mView.showShortToast(R.string.send_successfully);
                        } else {
                            mView.showShortToast(R.string.device_out_of_line);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.closeLoadingMsg();
                        super.onError(e);
                    }
                }));
    }

    /**
     * Reads a page of stored recordings, newest first. A first page replaces the list, a further
     * page continues below the last shown id.
     */
    private void loadLocalRecords(final boolean more) {
        final String did = mView.getApp().getCurrentDevice().did;
        final long beforeId = more && !records.isEmpty() ? records.get(records.size() - 1).id : Long.MAX_VALUE;
        registerSubscription("loadLocalRecords", Observable.just(did)
                .map(new Func1<String, List<Record>>() {
                    @Override
                    public List<Record> call(String did) {
                        return new RecordDao().findRecords(did, PAGE_SIZE, beforeId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Record>>() {
                    @Override
                    public void onNext(List<Record> list) {
                        if (!more) {
                            records.clear();
                        }
                        records.addAll(list);
                        adapter.notifyDataSetChanged();
                        mView.getSwipeLayout().setLoadingMore(false);
                        mView.setRefreshing2(records.isEmpty());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.getSwipeLayout().setLoadingMore(false);
                    }
                }));
    }

    /**
     * Stores the server's recordings of the current device. A recording already stored keeps its
     * status and downloaded file, so one hidden here stays hidden.
     */
    private void fetchRecords() {
        final Device device = mView.getApp().getCurrentDevice();
        // getRemoteRecords hands its first argument to the "did" query and its second to "did_id".
        registerSubscription("fetchRecords", ApiClient.getRemoteRecords(device.did, device.didId, null)
                .map(new Func1<RemoteRecordResponse, Boolean>() {
                    @Override
                    public Boolean call(RemoteRecordResponse response) {
                        if (response == null || response.status != 1 || response.message == null) {
                            return false;
                        }
                        List<Record> changed = new ArrayList<>();
                        for (RemoteRecordEntry entry : response.message) {
                            Record record = new Select().from(Record.class)
                                    .where("record_id=?", entry.id).executeSingle();
                            if (record == null) {
                                record = new Record();
                                record.id = entry.id;
                                record.status = Record.STATUS_UNDOWNLOAD;
                            }
                            record.did = device.did;
                            record.path = entry.path;
                            record.createTime = DateUtils2.addTimeZoneOffset(
                                    DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", entry.create_time));
                            changed.add(record);
                        }
                        new RecordDao().saveAll(changed);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<Boolean>(mView) {
                    @Override
                    public void onNext(Boolean saved) {
                        super.onNext(saved);
                        mView.getSwipeLayout().setRefreshing(false);
                        loadLocalRecords(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.getSwipeLayout().setRefreshing(false);
                        super.onError(e);
                    }
                }));
    }

    /**
     * A tap on the recording that is playing stops it; any other tap plays that recording,
     * downloading it first when there is no local copy.
     */
    @Override
    public void onItemClick(int position, final View animView) {
        if (position < 0 || position >= records.size()) {
            return;
        }
        boolean wasPlaying = playingView == animView;
        stopPlaying();
        if (wasPlaying) {
            return;
        }
        final Record record = records.get(position);
        final Device device = mView.getApp().getCurrentDevice();
        registerSubscription("downloadRecord", Observable.just(record)
                .map(new Func1<Record, String>() {
                    @Override
                    public String call(Record record) {
                        if (!TextUtils.isEmpty(record.localPath) && new File(record.localPath).exists()) {
                            return record.localPath;
                        }
                        try {
                            Response<ResponseBody> response = ApiClient.downloadData(device.didId, device.did, record.path).execute();
                            if (response.body() == null) {
                                return null;
                            }
                            String path = StorageUtils.getAppDirectory(mView.getContext(), "MESSAGE_DIR_KEY")
                                    + device.did + "_record_" + record.id + ".amr";
                            if (!StorageUtils.writeBytesToFile(response.body().bytes(), path)) {
                                return null;
                            }
                            record.localPath = path;
                            record.status = Record.STATUS_NORMAL;
                            new RecordDao().save(record);
                            return path;
                        } catch (IOException e) {
                            LogHelper.printException(RemoteRecordPresenter.class.getSimpleName(), "downloadRecord", e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onNext(String path) {
                        if (path == null) {
                            mView.showShortToast(R.string.failed);
                            return;
                        }
                        play(path, animView);
                    }
                }));
    }

    /**
     * Hides the recording on this phone: it is kept with status 2 so a refresh does not bring it
     * back.
     */
    @Override
    public void onItemLongClick(View v, RemoteRecordAqshAdapter.PhotoWallHolder viewHolder, int position) {
        if (position < 0 || position >= records.size()) {
            return;
        }
        stopPlaying();
        Record record = records.remove(position);
        record.status = Record.STATUS_DELETED;
        new RecordDao().save(record);
        adapter.notifyItemRemoved(position);
        mView.setRefreshing2(records.isEmpty());
    }

    private void play(String path, View animView) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            playingView = animView;
            animView.startAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.anim_rotate));
        } catch (IOException | RuntimeException e) {
            LogHelper.printException(RemoteRecordPresenter.class.getSimpleName(), "play", e);
            stopPlaying();
            mView.showShortToast(R.string.failed);
        }
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingView != null) {
            playingView.clearAnimation();
            playingView = null;
        }
    }
}
