/*
 * Presenter for the photo wall. It lists photos stored through PhotoDao, fetches new ones from the
 * server, and downloads image files one at a time into external storage. loadImages and
 * queryImages both put Photo records on a bounded downloadQueue and call downloadNext. The
 * downloading flag lets only one download chain run; each finished download clears the flag and
 * calls downloadNext again until the queue is empty. A successful capture command starts a
 * 30-second timer that calls queryImages, and onStop cancels it. queryImages ignores calls within
 * 10 seconds of the previous one.
 */
package com.lanlerio.aqsh.ui.fun.photowall.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlerio.aqsh.data.dao.PhotoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Photo;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.module.feature.photo.view.PhotoView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.PhotoWallResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;
import app.api.ApiClient;
import app.command.CommandUrls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * description: 拍照
 */
public class PhotoWallPresenter extends BaseAction<PhotoView> implements PhotoWallContract,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * 是否正在下载图片
     */
    private boolean downloading = false;

    /**
     * 图片下载队列
     */
    private final Queue<Photo> downloadQueue = new LinkedBlockingQueue<>(255);

    /**
     * 是否已经启动后台线程查询远程照片
     */
    private boolean queryStarted = false;

    /**
     * Starts at 0, so the first queryImages call always passes the 10-second check.
     */
    private long lastQueryTime ;

    public PhotoWallPresenter(PhotoView mView) {
        super(mView);
    }

    /**
     * Converts one server record into a Photo ready to be queued, or returns null for a null
     * record.
     */
    private Photo toPhoto(PhotoWallResponse.PhotoTmp photoTmp) {
        if (photoTmp != null) {
            Photo photo = new Photo();
            photo.setPhotoId(photoTmp.id);
            photo.setDid(photoTmp.did);
            // The time is parsed strictly with the pattern, shifted by the time-zone offset, and
            // formatted back in the same pattern.
            photo.setCreateTime(DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", DateUtils2.addTimeZoneOffset(DateUtils2.parseDateStrict("yyyy-MM-dd HH:mm:ss", photoTmp.createtime))));
            // Keeps only the part after the last "/". "a/b/c.jpg" becomes "c.jpg", and a path with
            // no "/" stays whole because lastIndexOf gives -1 and the start becomes 0. This file
            // name is later used both in the download request and in the local path.
            photo.setPath(photoTmp.path.substring(photoTmp.path.lastIndexOf("/") + 1));
            photo.setType(photoTmp.type);
            photo.setSnumber(photoTmp.snumber);
            // Status 3 is one of the values loadImages re-queues. queryImages overwrites it with
            // 1, and a successful download sets 0.
            photo.setStatus((byte) 3);
            return photo;
        }

        return null;
    }

    /**
     * The queryStarted flag keeps repeated successful captures from stacking several timers.
     * onStop clears the flag so a later capture can start the timer again.
     */
    private void startQueryTimer() {
        if (queryStarted) {
            return;
        }
        // The first tick comes 30 seconds after subscription. Ticks are handled on the main
        // thread, and each one reads the current device and user from the app.
        registerSubscription("startQuery", Observable.interval(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long time) {
                        super.onNext(time);
                        queryImages(mView.getApp().getCurrentDevice(), mView.getApp().getCurrentUser());
                    }
                }));
        queryStarted = true;
    }

    /**
     * Reads stored photos for the device on an io thread and queues those that still need a file.
     * It then starts downloading and shows the list, or the empty state if nothing is stored or
     * the read fails.
     */
    public void loadImages(Device device, User user) {
        registerSubscription("loadImages", Observable.just(device)
                .map(new Func1<Device, List<Photo>>() {
                    @Override
                    public List<Photo> call(Device device) {
                        PhotoDao photoDao = new PhotoDao();
                        return photoDao.listPhotos(device.getDid());
                    }
                })
                .map(new Func1<List<Photo>, List<Photo>>() {
                    @Override
                    public List<Photo> call(List<Photo> photos) {
                        if (photos != null && !photos.isEmpty()) {
                            for (Photo photo : photos) {
                                //如果照片处于初始状态或者本地照片不存在,则将照片加入待下载队列中
                                if ((photo.getStatus() == 3 || TextUtils.isEmpty(photo.getLocalPath()) || !new File(photo.getLocalPath()).exists())) {
                                    // offer on the bounded queue (255) returns false and drops
                                    // the photo when the queue is full.
                                    downloadQueue.offer(photo);
                                }
                            }
                        }

                        // Called from the io thread inside the chain, so downloads can begin
                        // before the list reaches the view.
                        downloadNext(device);

                        return photos;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<Photo>>() {
                    @Override
                    public void onNext(List<Photo> photos) {
                        if (photos == null || photos.isEmpty()) {
                            mView.showEmptyState();
                        } else {
                            mView.showPhotos(photos);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.printException(PhotoWallPresenter.class.getSimpleName(), "loadImages", e);
                        mView.showEmptyState();
                    }
                }));
    }

    /**
     * Asks the server for photos relative to the id from getLatestPhotoId. Every record received
     * is queued for download with status 1, sorted by ascending photo id.
     */
    public void queryImages(Device device, User user) {
        // Math.abs also catches a clock set backwards. A refresh 4000 ms after the previous query
        // gives 4000 < 10000, so it only shows the empty state and returns. The 30-second timer
        // ticks pass unless another query ran in the last 10 seconds.
        if(Math.abs(lastQueryTime - System.currentTimeMillis()) < 10000){
            LogHelper.info("距离上次查询时间小于10秒");
            mView.showEmptyState();
            return;
        }
        lastQueryTime = System.currentTimeMillis();
        registerSubscription("queryImages", Observable.just(device)
                .map(new Func1<Device, Long>() {
                    @Override
                    public Long call(Device device) {
                        PhotoDao photoDao = new PhotoDao();
                        return photoDao.getLatestPhotoId(device.getDid());
                    }
                })
                .map(new Func1<Long, Response<PhotoWallResponse>>() {
                    @Override
                    public Response<PhotoWallResponse> call(Long photoId) {
                        try {
                            // execute() is Retrofit's blocking call, so the request runs on the io
                            // scheduler chosen below.
                            return ApiClient.getPhotoWall(device.getDid(), photoId).execute();
                        } catch (IOException e) {
                            // Turning the IOException into an unchecked exception lets it leave
                            // the map function and end in onError, which logs it and shows the
                            // empty state.
                            throw new RuntimeException();
                        }
                    }
                })
                .map(new Func1<Response<PhotoWallResponse>, List<Photo>>() {
                    @Override
                    public List<Photo> call(Response<PhotoWallResponse> response) {
                        PhotoWallResponse body = response.body();
                        // A status other than 1, or an empty data list, yields null; onNext then
                        // shows the empty state just as it does on success.
                        if (body.status == 1) {
                            List<PhotoWallResponse.PhotoTmp> wallData = body.data;
                            if (wallData != null && !wallData.isEmpty()) {

                                List<Photo> photos = new ArrayList<>(wallData.size());
                                for (int i = 0; i < wallData.size(); i++) {
                                    PhotoWallResponse.PhotoTmp photoTmp = wallData.get(i);
                                    photos.add(toPhoto(photoTmp));
                                }

                                Collections.sort(photos, new Comparator<Photo>() {
                                    @Override
                                    public int compare(Photo o1, Photo o2) {
                                        // Ascending photo id order means the queue downloads lower
                                        // ids first.
                                        return (int) (o1.getPhotoId() - o2.getPhotoId());
                                    }
                                });

                                for (Photo photo : photos) {
                                    photo.setStatus((byte) 1);
                                    downloadQueue.offer(photo);
                                }

                                // Runs on the io thread. If a download chain is already running,
                                // this returns at once and the new photos wait their turn in the
                                // queue.
                                downloadNext(device);
                                return photos;
                            }
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<Photo>>() {
                    @Override
                    public void onNext(List<Photo> photos) {
                        // Every result, including a non-empty list, ends in showEmptyState. The
                        // photos themselves reach the view one at a time through downloadNext.
                        mView.showEmptyState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.printException(PhotoWallPresenter.class.getSimpleName(), "downloadPicture", e);
                        mView.showEmptyState();
                    }
                }));
    }

    /**
     * Shows stored photos first, then queries the server. After that it wires the capture buttons
     * from the device's capabilities and registers this presenter for pull-to-refresh.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        loadImages(mView.getApp().getCurrentDevice(), mView.getApp().getCurrentUser());
        queryImages(mView.getApp().getCurrentDevice(), mView.getApp().getCurrentUser());
        final Device device = mView.getApp().getCurrentDevice();
        // The submit button sends the capture command with front=false.
        registerOnClickListener(mView.getSubmitButton(), mView -> sendCaptureCommand(device, false));

        if(DeviceStatusUtils.isCmSupported(device)){
            mView.getSubmitButton().setVisibility(View.VISIBLE);
        } else {
            mView.getSubmitButton().setVisibility(View.GONE);
        }
        // When isSmEnabled holds, the content view becomes a second capture entry that sends
        // front=true. Otherwise it is hidden, after a null check that the enabled branch does not
        // make.
        if(DeviceStatusUtils.isSmEnabled(device)){
            mView.getContentView().setVisibility(View.VISIBLE);
            mView.getSubmitButton().setText(R.string.front_camera);
            registerOnClickListener(mView.getContentView(), mView -> sendCaptureCommand(device, true));
        } else {
            if(mView.getContentView() != null){
                mView.getContentView().setVisibility(View.GONE);
            }
        }

        mView.getRefreshLayout().setOnRefreshListener(this);
    }

    /**
     * Repeats the onCreate setup. If both run, loadImages runs twice, and the second queryImages
     * is dropped by the 10-second check when it comes within 10 seconds.
     */
    @Override
    public void onCreateView() {
        super.onCreateView();
        loadImages(mView.getApp().getCurrentDevice(), mView.getApp().getCurrentUser());
        queryImages(mView.getApp().getCurrentDevice(), mView.getApp().getCurrentUser());
        final Device device = mView.getApp().getCurrentDevice();
        registerOnClickListener(mView.getSubmitButton(), mView -> sendCaptureCommand(device, false));

        if(DeviceStatusUtils.isCmSupported(device)){
            mView.getSubmitButton().setVisibility(View.VISIBLE);
        } else {
            mView.getSubmitButton().setVisibility(View.GONE);
        }
        if(DeviceStatusUtils.isSmEnabled(device)){
            mView.getContentView().setVisibility(View.VISIBLE);
            mView.getSubmitButton().setText(R.string.front_camera);
            registerOnClickListener(mView.getContentView(), mView -> sendCaptureCommand(device, true));
        } else {
            if(mView.getContentView() != null){
                mView.getContentView().setVisibility(View.GONE);
            }
        }

        mView.getRefreshLayout().setOnRefreshListener(this);
    }

    /**
     * Pull-to-refresh goes through the same 10-second check as the other triggers.
     */
    @Override
    public void onRefresh() {
        queryImages(mView.getApp().getCurrentDevice(), mView.getApp().getCurrentUser());
    }

    /**
     * Shows a loading dialog, then sends the toggle command for the device. Only a response with
     * code 200 starts the periodic query and shows the result.
     */
    public void sendCaptureCommand(final Device device, boolean front) {
        mView.showLoadingDialog();
        registerSubscription("sendCaptureCmd", ApiClient.sendBaseCommand(CommandUrls.buildToggleCommand(device.getDid(), front)).map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse baseCmdResponse) {
                        if (baseCmdResponse.code == 200) {
                            startQueryTimer();
                            mView.showCommandResult(baseCmdResponse);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        LogHelper.info("远程拍照请求结束");
                    }
                }));

    }

    /**
     * Cancels the periodic query and clears queryStarted, so the next code-200 capture starts the
     * timer again.
     */
    @Override
    public void onStop() {
        super.onStop();
        unRegisterSubscription("startQuery");
        queryStarted = false;
    }

    /**
     * 下载下一个图片
     *
     * @param device
     */
    public void downloadNext(final Device device) {
        // Acts as a single-flight guard. Calls made while a download is in progress return at
        // once, and the running chain picks up queued photos when it finishes.
        if (downloading) {
            LogHelper.printKeyValue(PhotoWallPresenter.class.getSimpleName(), "正在下载中......");
            return;
        }
        if (downloadQueue.isEmpty()) {
            LogHelper.printKeyValue(PhotoWallPresenter.class.getSimpleName(), "下载队列为空......" + downloadQueue.size());
            return;
        }

        LogHelper.printKeyValue(PhotoWallPresenter.class.getSimpleName(), "开始下载......" + downloadQueue.size());
        downloading = true;

        final PhotoDao photoDao = new PhotoDao();

        // Each chain downloads exactly one photo. onNext and onError clear the flag and call
        // downloadNext, which drains the queue one photo at a time.
        registerSubscription("startDownloading", Observable.just(downloadQueue)
                .flatMap(new Func1<Queue<Photo>, Observable<DownloadTask>>() {
                    @Override
                    public Observable<DownloadTask> call(Queue<Photo> photoQueue) {
                        LogHelper.printKeyValue(PhotoWallPresenter.class.getSimpleName(), "download---flat-map");

                        // Removing the photo here, on the io thread, means it is taken off the
                        // queue even if its download then fails.
                        Photo photo = photoQueue.poll();

                        DownloadTask task = new DownloadTask();

                        task.photo = photo;

                        // A failed request is only printed; body stays null, so the next step
                        // skips saving and the photo keeps its old status.
                        try {
                            Response<ResponseBody> responseBodyResponse = ApiClient.postRequestBody(device.getDid(), photo.getPath()).execute();
                            task.body = responseBodyResponse.body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return Observable.just(task);
                    }
                })
                .map(new Func1<DownloadTask, Photo>() {
                    @Override
                    public Photo call(DownloadTask task) {
                        LogHelper.printKeyValue(PhotoWallPresenter.class.getSimpleName(), "download---after-flat-map");
                        // The file goes under external storage, then /DCIM/Camera/, the package
                        // name, the CAPTURE_DIR_KEY entry of StorageUtils.dirPaths, the device id
                        // and the photo's file name. Only a written file marks the photo with
                        // status 0 and saves it through PhotoDao.
                        if (task.body != null) {
                            //开始存储
                            String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + mView.getContext().getPackageName()
                                    + (String) StorageUtils.dirPaths.get("CAPTURE_DIR_KEY") + "/"
                                    + task.photo.getDid() + "/" + task.photo.getPath();
                            LogHelper.info("下载照片地址 path=" + path);
                            try {
                                StorageUtils.writeBytesToFile(task.body.bytes(), path);
                                task.photo.setStatus((byte) 0);
                                task.photo.setLocalPath(path);

                                //如果下载成功,则保存到数据库中
                                if (task.photo.getStatus() == 0) {
                                    photoDao.savePhoto(task.photo);
                                }

                                //通知系统更新
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri localUri = Uri.parse("file://" + path);
                                intent.setData(localUri);
                                mView.getContext().sendBroadcast(intent);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return task.photo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Photo>() {
                    @Override
                    public void onNext(Photo photo) {
                        // Only photos that were downloaded are added to the view. Failed ones are
                        // skipped, but the loop still moves on.
                        if (photo.getStatus() == 0) {
                            mView.showPhoto(photo);
                        }

                        //递归调用下载,下载下一个图片
                        downloading = false;
                        // Clearing the flag first lets this recursive call start the next chain.
                        // An empty queue ends the recursion.
                        downloadNext(device);

                        LogHelper.printKeyValue(PhotoWallPresenter.class.getSimpleName(), "照片： " + photo.getPath() + "下载完成");
                    }

                    // An error in the chain also releases the flag and moves to the next photo, so
                    // one failure does not stall the queue.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        downloading = false;
                        downloadNext(device);
                        LogHelper.printKeyValue(PhotoWallPresenter.class.getSimpleName(), "照片：下载失败");
                    }
                }));
    }

    /**
     * Pairs the polled photo with its downloaded body between the two steps of the chain. body is
     * null when the request failed.
     */
    private class DownloadTask {
        Photo photo;
        ResponseBody body;
    }
}
