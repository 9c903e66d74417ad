/*
 * Runs as a started background service that moves chat messages between the phone and its paired
 * devices. It listens on the app-wide EventBus for ChatPacket events and routes each one by its
 * type byte to a store, upload, download, delete or history-cleanup handler. Uploads and downloads
 * go through bounded in-memory queues drained on the RxJava io scheduler. A boolean guard per
 * direction keeps a single drain pass running, and each finished pass clears its guard and calls
 * the drain method again until the queue is empty. Each step writes the message's status and local
 * path back through ChatMessageDao and announces results on the EventBus under its own packet
 * type.
 */
package com.lanlerio.aqsh.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.ChatPacket;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.securitysdk.response.ChatSendResponse;
import com.lanlerio.securitysdk.response.ChatTextSendResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatService extends Service {

    /**
     * Shared DAO used only by isDuplicate; the other paths create their own ChatMessageDao
     * instances.
     */
    private final ChatMessageDao chatDao = new ChatMessageDao();

    /**
     * Holds the event subscriptions from onCreate plus the cleanup and upload pipelines, so
     * onDestroy can cancel them with one unsubscribe.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Pending outgoing messages, capacity 125; offer on a full queue returns false and the message
     * is simply not queued. Filled by the type-0 handler and drained one message per pass by
     * processUploads.
     */
    private final Queue<ChatMessage> uploadQueue = new LinkedBlockingQueue<>(125);

    /**
     * Pending incoming messages with the same capacity; filled by the type-2 handler after
     * duplicate checks and drained up to three at a time by processDownloads.
     */
    private final Queue<ChatMessage> downloadQueue = new LinkedBlockingQueue<>(125);

    /**
     * True while an upload pass runs; set before the pipeline starts and cleared in onNext or
     * onError, so wakeups from events or onStartCommand return early instead of starting a second
     * pass.
     */
    private boolean uploading;

    /**
     * Same guard for downloads, cleared in the download subscriber's onCompleted or onError.
     */
    private boolean downloading;

    /**
     * Set while a history cleanup runs; cleared when the deletion pipeline ends, or at once when
     * the row count is under the threshold.
     */
    private boolean cleaning;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is driven only through start commands
        // and EventBus events.
        return null;
    }

    /**
     * 重复性检测
     */
    private boolean isDuplicate(final ChatMessage message, Queue<ChatMessage> messageQueue) {

        // The database lookup runs only for positive ids; a message with id 0 or below skips it
        // and is checked against the queue alone.
        if (message.message_id > 0 && chatDao.findMessageIdById(message.message_id) > 0) {
            return true;
        }

        if (messageQueue != null) {
            // Matches on message_id alone, so a queued message with the same id counts as a
            // duplicate even if its other fields differ; a null queue skips this check.
            for (ChatMessage msg : messageQueue) {
                if (msg.message_id == message.message_id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 清理过期的文件
     */
    private void cleanExpiredFiles() {

        // A type-4 event arriving while a cleanup is still deleting returns here, so a second
        // cleanup does not start over the same earliest page.
        if (cleaning) {
            LogHelper.info("----------当前正在清理文件中--------");
            return;
        }

        cleaning = true;

        LogHelper.info("-------------检测清理文件中-------------");

        ChatMessageDao dao = new ChatMessageDao();
        // Counts rows only for the current device's did; history of other devices is not touched.
        int chatCount = dao.countByParticipant(AQSHApplication.getInstance().getCurrentDevice().getDid());

        // 只保留300左右的聊天记录
        int maxChatCount = 300;

        // Cleanup starts only above 600 rows and then removes the 300 earliest, so history stays
        // between about 300 and 600 rows. With 750 rows, 300 are removed and 450 remain; with
        // exactly 600, nothing is removed.
        if (chatCount > maxChatCount * 2) {
            LogHelper.info("-------------数据达到最大条数，自动清理中-------------");

            List<ChatMessage> chatMessages = dao.findEarliestPage(AQSHApplication.getInstance().getCurrentDevice().getDid(), maxChatCount * 2 - maxChatCount);

            LogHelper.info("----------清理数据--------数据:- " + (chatMessages != null ? chatMessages.size() : 0));

            if (chatMessages != null && !chatMessages.isEmpty()) {

                // Each message passes through CacheCleaner on an io thread; the identity flatMap
                // just re-emits it.
                Func1<ChatMessage, ChatMessage> cacheCleaner = new CacheCleaner();

                subscriptions.add(Observable.from(chatMessages).flatMap(new Func1<ChatMessage, Observable<ChatMessage>>() {
                    @Override
                    public Observable<ChatMessage> call(ChatMessage chatMessage) {
                        return Observable.just(chatMessage);
                    }
                }).map(cacheCleaner).subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<ChatMessage>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LogHelper.info("-------自动清理文件程序完成----------");
                        // Clearing the flag only when the pipeline ends lets the next type-4 event
                        // start a new cleanup.
                        cleaning = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.info("-------自动清理文件程序出错----------" + e);
                        cleaning = false;
                    }
                }));
            }
        } else {
            LogHelper.info("------------未达到清理条件-------------");
            // No deletion pipeline starts on this path, so the flag is released immediately.
            cleaning = false;
        }
    }

    /**
     * Maps a message to itself while deleting it. The database row is always removed; for flags
     * other than text and picture, it first tries to delete the local file whose path is held in
     * content. Picture rows are removed without touching their file, which downloads save under
     * the public camera folder.
     */
    private class CacheCleaner implements Func1<ChatMessage, ChatMessage> {

        @Override
        public ChatMessage call(ChatMessage chatMessage) {

            // 文字和图片信息直接清理
            if (chatMessage.flag == ChatMessage.FLAG.TEXT || chatMessage.flag == ChatMessage.FLAG.PICTURE) {
                LogHelper.info("---------文字信息直接清理---------");
                chatMessage.delete();
            } else {
                // 其他文件先清理缓存，再清理数据库
                LogHelper.info("--------------语音或图片文件清理缓存-------------");
                if (!TextUtils.isEmpty(chatMessage.content)) {

                    LogHelper.info("-----------有缓存记录-----------");
                    File cacheFile = new File(chatMessage.content);
                    // exists() is checked first, so a missing file counts as a failed delete; the
                    // row is deleted either way, so the history count still drops.
                    boolean result = cacheFile.exists() && cacheFile.delete();

                    if (result) {
                        LogHelper.info("---------文件缓存清除成功,清理数据库记录--------");
                    } else {
                        LogHelper.info("---------文件缓存清除失败,清理数据库记录--------");
                    }
                    chatMessage.delete();
                } else {
                    LogHelper.info("-----------没有缓存记录,清理数据库记录-----------");
                    chatMessage.delete();
                }

            }

            // Returning the same object keeps the map step emitting one item per message; the
            // subscriber only uses the completion and error signals.
            return chatMessage;
        }
    }

    /**
     * 解析微聊文件的保存路径，要求文件位于 dirPrefix + from 目录下
     */
    private static File resolveChatFile(String dirPrefix, String from, String fileName) throws IOException {
        // Appending "_" yields a path whose canonical parent is the directory part of the prefix:
        // "/s/msg/" gives "/s/msg", while "/s/msg" gives "/s".
        File container = new File(dirPrefix + "_").getCanonicalFile().getParentFile();
        File dir = new File(dirPrefix + from).getCanonicalFile();
        File target = new File(dir, fileName).getCanonicalFile();
        // Accepts only when the canonical dir equals that container or sits directly inside it,
        // and the canonical target sits directly inside dir. With prefix "/s/msg/", from "42" and
        // fileName "/a.amr" give dir "/s/msg/42" and target "/s/msg/42/a.amr", which is accepted.
        // From "../x" gives "/s/x", whose parent "/s" is not the container, and fileName "/../b"
        // lands outside dir, so both throw.
        if (container == null
                || !(dir.equals(container) || container.equals(dir.getParentFile()))
                || !dir.equals(target.getParentFile())) {
            throw new IOException("Invalid chat file path: " + from + fileName);
        }
        // Returns the path spelled from the prefix rather than the canonical form, so the stored
        // content keeps the prefix's spelling.
        return new File(dirPrefix + from, fileName);
    }

    /**
     * Sets the message's length to the duration of its voice file; a file the phone cannot decode
     * leaves the length as it is.
     */
    private void readVoiceLength(ChatMessage chatMessage) {
        MediaPlayer player = MediaPlayer.create(getApplicationContext(), Uri.parse(chatMessage.content));
        if (player != null) {
            chatMessage.length = player.getDuration();
            // The player is released right after the duration is read, so no decoder stays open
            // for each message.
            player.release();
        }
    }

    /**
     * Posts type 1 with the final upload result, but only when the EventBus has observers; with
     * none, the result is not posted.
     */
    private void notifyTaskUpdated(ChatMessage chatMessage) {

        LogHelper.info("---------任务更新完成了---------" + chatMessage);
        if (EventBus.getInstance().hasObservers()) {
            EventBus.getInstance().post(new ChatPacket((byte) 1, chatMessage));
        }
    }

    /**
     * Posts type 6 for every finished download whether or not anyone observes, unlike
     * notifyTaskUpdated.
     */
    private void broadcastTaskUpdated(ChatMessage chatMessage) {

        LogHelper.info("---------任务更新完成了---------" + chatMessage);
        EventBus.getInstance().post(new ChatPacket((byte) 6, chatMessage));
    }

    /**
     * Drains downloadQueue in batches of at most three messages. Each batch is handled one message
     * after another inside a single map on an io thread. The subscriber then clears the guard and
     * calls this method again, so batches repeat until the queue is empty. A failure in one
     * message is caught inside the map and does not stop the rest of its batch.
     */
    private void processDownloads() {

        // 如果当前任务正在执行，那么此次唤醒取消执行
        if (downloading) {
            LogHelper.info("---------当前正在下载中--------");
            return;
        }

        // 如果下载队列为空，那么无需执行下载任务
        if (downloadQueue.isEmpty()) {
            LogHelper.info("---------当前无下载任务--------");
            return;
        }

        // 执行下载的任务，如果下载完成，继续搜索集合任务
        downloading = true;

        int coreNum = 3;

        List<ChatMessage> tasks = new ArrayList<>(coreNum);
        // With five messages queued, this pass takes three; the call made after completion takes
        // the remaining two.
        while (coreNum > 0 && !downloadQueue.isEmpty()) {
            coreNum--;
            tasks.add(downloadQueue.poll());
        }

        Observable.from(tasks).map(new Func1<ChatMessage, Void>() {
            @Override
            public Void call(ChatMessage chatMessage) {

                ChatMessageDao dao = new ChatMessageDao();
                LogHelper.info("-----------开启下载任务--------------");
                if (chatMessage != null) {

                    LogHelper.info("-----------当前下载任务--------" + chatMessage);

                    InputStream is = null;
                    FileOutputStream os = null;
                    try {

                        int length;

                        // The sender's did selects the device whose didId and did go with the file
                        // request.
                        Device device = ((AQSHApplication) getApplication()).getDeviceByDidOrCurrent(chatMessage.from);
                        if (chatMessage.flag != ChatMessage.FLAG.TEXT) {

                            // The server name is the part of content_url after its last '/', so
                            // "a/b/v.amr" gives "v.amr". The local name built below keeps the
                            // slash, giving "/v.amr".
                            int fileNamePos = chatMessage.content_url.lastIndexOf("/");
                            String filler = chatMessage.content_url.substring(fileNamePos + 1);
                            LogHelper.info("微聊filename参数：" + filler);
                            byte[] bytes = new byte[1024];

                            // execute() runs the request synchronously on this io thread.
                            Response<ResponseBody> response = ApiClient.fetchResponseBody(device.getDidId(), device.getDid(), filler, String.valueOf(chatMessage.type)).execute();

                            ResponseBody responseBody = response.body();

                            if (responseBody != null) {
                                is = responseBody.byteStream();
                            } else {
                                // Only a 404 is stored, with status 4 and content set to the
                                // remote URL. Any other empty response returns without saving, and
                                // the message has already left the queue.
                                if (response.code() == 404) {
                                    LogHelper.info("微聊文件不存在服务器");
                                    chatMessage.content = chatMessage.content_url;
                                    chatMessage.status = 4;
                                    dao.saveMessage(chatMessage);
                                }
                                return null;
                            }

                            if (is == null) {
                                return null;
                            }

                            File temp;

                            //  处理图片
                            if (chatMessage.flag == ChatMessage.FLAG.PICTURE) {
                                // Pictures go under the public camera folder and other media under
                                // the app's message directory, each in a folder named by the
                                // sender. resolveChatFile throws for paths that would leave that
                                // folder, and the outer catch only prints the error, so nothing is
                                // saved.
                                temp = resolveChatFile(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPackageName() + StorageUtils.dirPaths.get("CAPTURE_DIR_KEY"), chatMessage.from, chatMessage.content_url.substring(chatMessage.content_url.lastIndexOf("/")));
                            } else {
                                temp = resolveChatFile(StorageUtils.getAppDirectory(getApplication(), "MESSAGE_DIR_KEY") + "", chatMessage.from, chatMessage.content_url.substring(chatMessage.content_url.lastIndexOf("/")));
                            }

                            // A failed mkdirs is only logged; the FileOutputStream below then
                            // fails and the outer catch takes over.
                            if ((temp.getParentFile() == null || !temp.getParentFile().isDirectory()) && !temp.getParentFile().mkdirs()) {
                                LogHelper.info("--------创建文件夹失败-------");
                            }

                            // An existing file is reused without a new download, and the message
                            // still gets its path and status 1.
                            if (!temp.exists()) {
                                os = new FileOutputStream(temp);
                                try {
                                    // read returns -1 at end of stream, which ends the loop.
                                    while ((length = is.read(bytes)) > 0) {
                                        os.write(bytes, 0, length);
                                    }
                                } catch (IOException e) {
                                    // Deleting the partial file before rethrowing keeps a later
                                    // attempt from treating it as a finished download at the
                                    // exists() check.
                                    if (!temp.delete()) {
                                        LogHelper.info("微聊文件删除失败");
                                    }
                                    throw e;
                                }
                            } else {
                                LogHelper.info("微聊文件已经存在");
                            }

                            // From here on, content holds the local absolute path, which
                            // readVoiceLength, CacheCleaner and the delete handler read.
                            chatMessage.content = temp.getAbsolutePath();
                            chatMessage.status = 1;
                            // 处理语音(如果是audio文件格式，需要读取播放时长)
                            if (chatMessage.flag == ChatMessage.FLAG.VOICE) {
                                // 读取信息
                                // The duration must be read from the saved local file, so this has
                                // to happen after the copy above.
                                readVoiceLength(chatMessage);
                                // Downloaded voice messages are marked unread.
                                chatMessage.isUnRead = 1;
                            } else if (chatMessage.flag == ChatMessage.FLAG.PICTURE) {
                                LogHelper.info("微聊下载图片 path=" + chatMessage.content);
                                // The media-scanner broadcast makes the saved picture visible to
                                // gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(temp));
                                sendBroadcast(intent);
                            }

                            dao.saveMessage(chatMessage);
                            broadcastTaskUpdated(chatMessage);
                        } else {
                            //文本处理
                            chatMessage.content = chatMessage.content_url;
                            // Text needs no fetch: content_url is copied straight into content.
                            chatMessage.status = 1;
                            dao.saveMessage(chatMessage);
                            broadcastTaskUpdated(chatMessage);
                        }
                    } catch (Exception e) {
                        // Any failure, including an IOException from resolveChatFile or the copy,
                        // is only printed. The message is neither saved nor announced, and it is
                        // not put back on the queue.
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed here on every path, including the early returns
                        // inside the try.
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // The guard must be cleared before the recursive call; otherwise processDownloads
                // would see it still set and return, leaving the rest of the queue idle.
                downloading = false;
                LogHelper.info("------------下载成功-----------");
                processDownloads();
            }

            @Override
            public void onError(Throwable e) {
                LogHelper.info("-----------下载失败------------" + e.getMessage());
                // Errors also clear the guard and move on to the next batch, so one failed pass
                // does not stall the queue.
                downloading = false;
                processDownloads();
            }
        });
    }

    /**
     * Sends one queued message per pass. It polls on an io thread, marks the message status 3 and
     * saves it, sends it by the route that matches the target device, then stores the final status
     * with replaceMessage and reports it. onNext clears the guard and calls this method again, so
     * messages go out one at a time in queue order. An error clears the guard without restarting,
     * and the queue then waits for the next type-0 event or onStartCommand.
     */
    private void processUploads() {

        // 如果当前任务正在执行，那么此次唤醒取消执行
        if (uploading) {
            LogHelper.info("------当前正在执行上传任务-------");
            return;
        }

        // 如果上传队列为空，那么无需执行上传任务
        if (uploadQueue.isEmpty()) {
            LogHelper.info("----------上传任务为空---------");
            return;
        }

        LogHelper.info("--------------开启上传任务----------------");

        uploading = true;

        // 使用rxjava执行的任务
        subscriptions.add(Observable.just(uploadQueue).map(new Func1<Queue<ChatMessage>, ChatMessage>() {
            @Override
            public ChatMessage call(Queue<ChatMessage> queue) {
                // The queue object itself is emitted, so this poll runs at subscription time on
                // the io thread.
                return queue.poll();
            }
        }).map(new Func1<ChatMessage, ChatMessage>() {
            @Override
            public ChatMessage call(ChatMessage chatMessage) {
                // 上传队列不应该出现空的元任务，如果出现，则检测是否有问题存在
                if (chatMessage == null) {
                    LogHelper.info("---------任务状态为空--------");
                    uploading = false;
                    throw new RuntimeException("--------任务状态为空-------");
                }
                // Status 3 is saved before the network call, so the stored row shows the message
                // as in progress while it is sent.
                chatMessage.status = 3;

                LogHelper.info("-----------更新文件到数据库----------");
                new ChatMessageDao().saveMessage(chatMessage);

                AQSHApplication application = (AQSHApplication) getApplication();
                // The recipient's did selects the device whose didId and did go into every send
                // call below.
                Device device = application.getDeviceByDid(chatMessage.to);

                // Devices matched by DeviceStatusUtils.isWlOne use sendChatMessage for every flag;
                // other devices use file or text endpoints chosen by flag.
                if (DeviceStatusUtils.isWlOne(device)) {
                    boolean isVoice = chatMessage.flag == ChatMessage.FLAG.VOICE;
                    boolean isPicture = chatMessage.flag == ChatMessage.FLAG.PICTURE;
                    boolean isText = chatMessage.flag == ChatMessage.FLAG.TEXT;
                    boolean isEmoji = chatMessage.flag == ChatMessage.FLAG.EMOJI;
                    int flag;

                    // Picture maps to 2, voice to 1, emoji to 4, and text or any other flag to 3.
                    if (isPicture) {
                        flag = 2;
                    } else if (isVoice) {
                        flag = 1;
                    } else if (isEmoji) {
                        flag = 4;
                    } else {
                        flag = 3;
                    }


                    // Text and emoji pass content as the text argument; voice and picture pass
                    // content, a local path, as the last argument; the unused slot is null.
                    Call<ChatSendResponse> result = ApiClient.sendChatMessage(application.getCurrentUser().loginname,
                            application.getCurrentUser().userId,
                            device.didId,
                            device.did,
                            flag,
                            chatMessage.flag_,
                            isText || isEmoji ? chatMessage.content : null,
                            isVoice || isPicture ? chatMessage.content : null);

                    try {
                        ChatSendResponse response = result.execute().body();
                        if (response != null && response.status == 1) {
                            LogHelper.info("------------发送文本成功----------");
                            chatMessage.status = 1;
                            // On success, the date becomes the server's current_utc_time, parsed
                            // with this pattern, in place of the local time.
                            chatMessage.date = DateUtils2.parseDateAdjusted("yyyy-MM-dd HH:mm:ss", response.current_utc_time);
                        } else {
                            LogHelper.info("--------发送文本失败----------");
                            chatMessage.status = 2;
                        }
                    } catch (IOException e) {
                        LogHelper.info("--------发送文本失败----------" + e);
                        chatMessage.status = 2;
                    }
                } else {
                    // Only picture, voice and text have a route here; any other flag, such as
                    // emoji, is not sent and is stored at the end with status 3.
                    if (chatMessage.flag == ChatMessage.FLAG.PICTURE || chatMessage.flag == ChatMessage.FLAG.VOICE) {
                        try {
                            boolean isVoice = chatMessage.flag == ChatMessage.FLAG.VOICE;
                            Call<ChatSendResponse> result;
                            if (isVoice) {
                                // The voice length is read from the local file before upload, so
                                // the stored row carries the duration.
                                LogHelper.info("------------上传语音----------");
                                // 上传语音
                                readVoiceLength(chatMessage);

                                result = ApiClient.sendChatFile(application.getCurrentUser().userId,
                                        device.didId,
                                        device.did,
                                        DeviceUtils.getImei(getApplicationContext()),
                                        new File(chatMessage.content));
                            } else {
                                LogHelper.info("------------上传图片----------");
                                //上传图片，压缩

                                File temp = new File(chatMessage.content);
                                // The picture is compressed through StorageUtils.compressFile
                                // before upload; content still points to the original file, and
                                // that path is what the row keeps.
                                temp = StorageUtils.compressFile(temp, 51200L);


                                result = ApiClient.sendChatFileToDevice(application.getCurrentUser().userId,
                                        device.didId,
                                        device.did,
                                        DeviceUtils.getImei(getApplicationContext()),
                                        temp);
                            }
                            ChatSendResponse response = result.execute().body();
                            if (response != null && response.status == 1) {
                                LogHelper.info("------------上传文件成功-----------");
                                chatMessage.status = 1;
                                chatMessage.date = DateUtils2.parseDateAdjusted("yyyy-MM-dd HH:mm:ss", response.current_utc_time);

                            } else {
                                LogHelper.info("------------上传文件失败-----------");
                                chatMessage.status = 2;
                            }
                        } catch (Exception e) {
                            // Any exception here, whether from reading the length, compressing or
                            // the request, marks the message status 2.
                            chatMessage.status = 2;
                        }

                    } else if (chatMessage.flag == ChatMessage.FLAG.TEXT) {

                        // Text for these devices is sent as a command built by
                        // CommandUrls.buildCommandD22 from the device did and the content. Success
                        // here is code 200 rather than status 1.
                        Call<ChatTextSendResponse> result = ApiClient.sendTextMessage(CommandUrls.buildCommandD22(((AQSHApplication) getApplication()).getDeviceByDid(chatMessage.to).did, chatMessage.content));

                        try {
                            ChatTextSendResponse response = result.execute().body();
                            if (response != null && response.code == 200) {
                                LogHelper.info("------------发送文本成功----------");
                                chatMessage.status = 1;
                                chatMessage.date = DateUtils2.parseDateAdjusted("yyyy-MM-dd HH:mm:ss", response.current_utc_time);
                            } else {
                                LogHelper.info("--------发送文本失败----------");
                                chatMessage.status = 2;

                                // Even on failure, the server time becomes the message date when
                                // it is present.
                                if (response != null && !TextUtils.isEmpty(response.current_utc_time)) {
                                    chatMessage.date = DateUtils2.parseDateAdjusted("yyyy-MM-dd HH:mm:ss", response.current_utc_time);
                                }
                            }
                        } catch (IOException e) {
                            LogHelper.info("--------发送文本失败----------" + e);
                            chatMessage.status = 2;
                        }
                    }
                }

                // replaceMessage stores the final status and date; the returned message reaches
                // onNext, which reports it.
                new ChatMessageDao().replaceMessage(chatMessage);
                return chatMessage;
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ChatMessage>() {
                    @Override
                    public void onNext(ChatMessage chatMessage) {

                        // 通报成功
                        notifyTaskUpdated(chatMessage);
                        // The guard is cleared before the recursive call for the same reason as in
                        // downloads; otherwise processUploads would return at once.
                        uploading = false;
                        processUploads();
                    }

                    @Override
                    public void onCompleted() {
                        // onNext has already cleared the guard and may have started the next
                        // upload, which holds it now.
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failed pass is not restarted here; the queue waits for the next
                        // type-0 event or onStartCommand.
                        uploading = false;
                    }
                }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.info("----------ChatService onCreate---------");
        // 聊天修改事件
        subscriptions.add(EventBus.getInstance().ofType(ChatPacket.class).subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<ChatPacket>() {
            @Override
            public void onNext(ChatPacket chatPacket) {
                super.onNext(chatPacket);

                // Type 7 carries an edited message, which is written straight to the database with
                // replaceMessage.
                if (chatPacket.type == 7 && chatPacket.message != null) {
                    new ChatMessageDao().replaceMessage(chatPacket.message);
                }

            }
        }));
        // 上传任务
        subscriptions.add(EventBus.getInstance().asObservable().observeOn(Schedulers.io()).subscribe(new BaseSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                if (o instanceof ChatPacket) {
                    ChatPacket packet = (ChatPacket) o;
                    // Type 0 queues an outgoing message. The duplicate check relies on ChatMessage
                    // equality through contains. processUploads runs even when nothing was added,
                    // so an idle queue still starts draining.
                    if (packet.type == 0 && packet.message != null) {
                        LogHelper.info("---------上传任务-------------");
                        LogHelper.info("------上传任务实例--------ChatMessage: " + packet.message);

                        // 重复性检测
                        if (!uploadQueue.contains(packet.message)) {
                            uploadQueue.offer(packet.message);
                        }

                        processUploads();
                    }
                }
            }
        }));

        // 下载任务
        subscriptions.add(EventBus.getInstance().asObservable().observeOn(Schedulers.io()).subscribe(new BaseSubscriber<Object>() {
            @Override
            public void onNext(Object o) {

                super.onNext(o);
                if (o instanceof ChatPacket) {
                    ChatPacket packet = (ChatPacket) o;
                    // Type 2 delivers a list in messages. Each one is marked status 3 in memory
                    // before the duplicate check, then offered. If a pass is already running, the
                    // processDownloads call after the loop returns, and that pass's recursive call
                    // picks up the new items.
                    if (packet.type == 2) {

                        if (packet.messages != null && !packet.messages.isEmpty()) {
                            LogHelper.info("---------下载任务-------------");
                            LogHelper.info("------下载任务实例--------ChatMessage: " + packet.message);

                            // 加入下载队列
                            for (ChatMessage chatMessage : packet.messages) {
                                // 重复性检测
                                chatMessage.status = 3;
                                if (!isDuplicate(chatMessage, downloadQueue)) {
                                    downloadQueue.offer(chatMessage);
                                }
                            }
                            // 处理下载
                            processDownloads();
                        }
                    }
                }
            }
        }));

        // 删除任务
        subscriptions.add(EventBus.getInstance().asObservable().observeOn(Schedulers.io()).subscribe(new BaseSubscriber<Object>() {
            @Override
            public void onNext(Object o) {

                super.onNext(o);
                if (o instanceof ChatPacket) {
                    ChatPacket packet = (ChatPacket) o;
                    // Type 3 marks a message deleted with status 4 and saves it instead of
                    // removing the row; only voice messages have their local file removed here.
                    if (packet.type == 3) {

                        if (packet.message != null) {
                            LogHelper.info("---------删除任务-------------");
                            LogHelper.info("------删除任务实例--------ChatMessage: " + packet.message);
                            packet.message.status = 4;
                            if (packet.message.flag == ChatMessage.FLAG.VOICE && !TextUtils.isEmpty(packet.message.content)) {
                                LogHelper.info("-----------有缓存记录-----------");
                                File cacheFile = new File(packet.message.content);
                                boolean result = cacheFile.exists() && cacheFile.delete();

                                if (result) {
                                    LogHelper.info("---------文件缓存清除成功,清理数据库记录--------");
                                } else {
                                    LogHelper.info("---------文件缓存清除失败,清理数据库记录--------");
                                }
                            }
                            new ChatMessageDao().saveMessage(packet.message);
                        }
                    }
                }
            }
        }));

        // 自动清理缓存数据
        subscriptions.add(EventBus.getInstance().asObservable().observeOn(Schedulers.io()).subscribe(new BaseSubscriber<Object>() {
            @Override
            public void onNext(Object o) {

                super.onNext(o);
                if (o instanceof ChatPacket) {
                    ChatPacket chatPacket = (ChatPacket) o;
                    // Type 4 starts history cleanup; the cleaning flag keeps overlapping requests
                    // from running twice.
                    if (chatPacket.type == 4) {
                        LogHelper.info("-----------自动清理命令-----------");
                        cleanExpiredFiles();
                    }
                }

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the EventBus handlers and any cleanup or upload pipeline still held
        // in the composite.
        subscriptions.unsubscribe();
        LogHelper.info("--------onDestroy-------");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.info("-------onStartCommand--------");
        // Both drains are started on every start command; the guards turn this into a no-op when a
        // pass is already running or a queue is empty.
        processDownloads();
        processUploads();
        // START_STICKY asks the system to recreate the service after it is killed; the in-memory
        // queues are empty again after such a restart.
        return START_STICKY;
    }
}
