/*
 * Drives the chat message screen for one device. Local history pages are read from ChatMessageDao
 * on the io scheduler, sorted oldest first and shown on the main thread. Polling runs a server
 * query every five seconds and posts any new messages as a ChatPacket on the EventBus instead of
 * showing them; sending and uploading also just post packets. Every Rx chain goes through
 * registerSubscription, and named ones can be removed by key, as stopPollingNewMessages does.
 * Device info loading is tied to a device-action event and a bounded retry counter.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

import android.text.TextUtils;

import com.lanlerio.aqsh.event.ChatPacket;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.dao.FamilyMemberDao;
import com.lanlerio.aqsh.data.dao.UserDeviceInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AudioRecordResponse;
import com.lanlerio.securitysdk.response.ChatRecordResponse;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 会话消息列表逻辑处理
 */
public class ChatMessagePresenter extends BaseAction<ChatMessageView> implements ChatMessagePresenterContract {
    /**
     * Number of device-select resends made by retryDeviceRequest; it is never reset, so at most
     * five are sent over the presenter's lifetime.
     */
    private int retryCount;
    /**
     * Orders messages oldest first by millisecond timestamp; explicit comparisons avoid the
     * overflow that casting a long difference to int could cause.
     */
    private Comparator<ChatMessage> msgDateComparator= new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage o1, ChatMessage o2) {
            long t1 = o1.date.getTime();
            long t2 = o2.date.getTime();
            return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
        }
    };

    public ChatMessagePresenter(ChatMessageView view) {
        super(view);
    }

    /**
     * One polling tick. DeviceStatusUtils.isWlOne picks the server API: the first asks for chat
     * records newer than the newest local message, the second for voice and picture records after
     * the newest stored ids. Both end in an ascending list posted through ChatPacket.ofMessages,
     * and an empty result posts nothing.
     */
    private void queryNewMessages(final Device device) {
        LogHelper.print("------------查询新消息任务----------");

        if (DeviceStatusUtils.isWlOne(device)) {
            registerSubscription("findNewChatMessage", Observable.just(device).flatMap(new Func1<Device, Observable<ChatRecordResponse>>() {
                @Override
                public Observable<ChatRecordResponse> call(Device device) {
                    // The newest local message for this device, user and view flag sets the lower
                    // bound; with no local message, date stays null and the request is sent
                    // without one.
                    ChatMessage laterMsg = new ChatMessageDao().findLatestByFlag(device.did, mView.getApp().getCurrentUser().userId, mView.getMessageFlag());
                    String date = null;
                    if (laterMsg != null) {
                        date = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", laterMsg.date);
                    }
                    return ApiClient.getChatRecords(device.didId, device.did, mView.getApp().getCurrentUser().userId, date);
                }
            }).map(new Func1<ChatRecordResponse, List<ChatMessage>>() {
                @Override
                public List<ChatMessage> call(ChatRecordResponse response) {
                    List<ChatMessage> result = new ArrayList<ChatMessage>();
                    List<ChatRecordResponse.MessageData> msgList = response.data;
                    if (msgList != null && !msgList.isEmpty()) {
                        for (ChatRecordResponse.MessageData data : response.data) {
                            // Only records whose flag equals the view's message flag are kept.
                            if (data.flag == mView.getMessageFlag())
                                result.add(buildMessageFromData(data));
                        }
                    }
                    Collections.sort(result, msgDateComparator);
                    return result;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<ChatMessage>>() {
                @Override
                public void onNext(List<ChatMessage> chatMessages) {
                    super.onNext(chatMessages);
                    if (chatMessages != null && !chatMessages.isEmpty()) {
                        LogHelper.print("-----------查询到新数据---------");
                        // Posting is the only output here; the view is not updated directly.
                        EventBus.getInstance().post(ChatPacket.ofMessages(chatMessages));
                    }
                }
            }));
        }else {
            registerSubscription("findNewChatMessage_old", Observable.just(device).flatMap(new Func1<Device, Observable<AudioRecordResponse>>() {
                @Override
                public Observable<AudioRecordResponse> call(Device device) {
                    ChatMessageDao dao = new ChatMessageDao();
                    // The newest stored voice id and picture id are sent as two separate markers,
                    // matching the two lists the response carries.
                    return ApiClient.getAudioRecords(dao.findLatestVoiceId(device.did, mView.getApp().getCurrentUser().userId, mView.getMessageFlag()),
                            dao.findLatestPictureId(device.did, mView.getApp().getCurrentUser().userId, mView.getMessageFlag()),
                            device.didId, device.did, mView.getApp().getCurrentUser().userId, DeviceUtils.getImei(mView.getContext()), device.did);
                }
            }).map(new Func1<AudioRecordResponse, List<ChatMessage>>() {
                @Override
                public List<ChatMessage> call(AudioRecordResponse response) {
                    List<ChatMessage> result = new ArrayList<ChatMessage>();
                    List<AudioRecordResponse.MessageItem> msgList = response.message;
                    if (msgList != null && !msgList.isEmpty()) {
                        for (AudioRecordResponse.MessageItem msg : response.message) {
                            // Items from message become VOICE and items from photomessage become
                            // PICTURE; both lists are merged and then sorted by date.
                            result.add(buildMessageFromItem(msg, ChatMessage.FLAG.VOICE));
                        }
                    }

                    msgList = response.photomessage;
                    if (msgList != null && !msgList.isEmpty()) {
                        for (AudioRecordResponse.MessageItem msg : response.photomessage) {
                            result.add(buildMessageFromItem(msg, ChatMessage.FLAG.PICTURE));
                        }
                    }

                    Collections.sort(result, msgDateComparator);
                    return result;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<ChatMessage>>() {
                @Override
                public void onNext(List<ChatMessage> chatMessages) {
                    super.onNext(chatMessages);
                    if (chatMessages != null && !chatMessages.isEmpty()) {
                        LogHelper.print("-----------查询到新数据---------");
                        EventBus.getInstance().post(ChatPacket.ofMessages(chatMessages));
                    }
                }
            }));
        }
    }

    /**
     * Both chatId and message_id take the server id; the sender is the current device and the
     * receiver is the current user.
     */
    private ChatMessage buildMessageFromItem(AudioRecordResponse.MessageItem msg, ChatMessage.FLAG flag) {
        ChatMessage message = new ChatMessage();
        message.chatId = msg.id;
        message.message_id = msg.id;
        message.status = 3;
        message.type = msg.type;
        message.to = String.valueOf(mView.getApp().getCurrentUser().userId);
        message.from = mView.getDevice().did;
        message.content_url = msg.path;
        message.length = msg.size;
        message.flag = flag;
        message.user_id = msg.user_id;
        // 从URL的文件名上解析出时间
        String url = msg.path;
        // Takes the file name between the last '/' and the last '.', e.g. a/b/name.amr gives name
        // (with no '/', it starts at index 0), then parses it with the pattern
        // yyyy-MM-dd-HH-mm-ss.
        url = url.substring(url.lastIndexOf("/") + 1, message.content_url.lastIndexOf("."));
        message.date = DateUtils2.parseDateOrNow("yyyy-MM-dd-HH-mm-ss", url);
        // flag_ takes the view's message flag, the same value the DAO lookups in this class filter
        // on.
        message.flag_ = mView.getMessageFlag();
        return message;
    }

    private ChatMessage buildMessageFromData(ChatRecordResponse.MessageData data) {
        ChatMessage message = new ChatMessage();
        // No server id is read here, so one is made from the current time plus a random offset of
        // 0 to 999 milliseconds.
        message.message_id = System.currentTimeMillis() + (long) (Math.random() * 1000);
        message.status = 3;
        message.type = data.type;
        message.to = String.valueOf(mView.getApp().getCurrentUser().userId);
        message.from = mView.getDevice().did;

        message.content = message.content_url = data.path;
        message.length = data.size;

        // file_type 1, 2 and 4 map to VOICE, PICTURE and EMOJI; any other value, including 3,
        // becomes TEXT.
        switch (data.file_type) {
            case 1:
                message.flag = ChatMessage.FLAG.VOICE;
                break;
            case 2:
                message.flag = ChatMessage.FLAG.PICTURE;
                break;
            case 4:
                message.flag = ChatMessage.FLAG.EMOJI;
                break;
            default:
                message.flag = ChatMessage.FLAG.TEXT;
                break;
        }
        message.user_id = data.user_id;
        message.flag_ = data.flag;
        message.date = data.create_time;

        return message;
    }

    /**
     * Reloads device info whenever a DeviceActionEvent with code 108 arrives. No scheduler is set,
     * so loadDeviceInfo runs on the thread that posts the event; loadDeviceInfo calls this method
     * again each time, registering under the same key.
     */
    private void subscribeBindDeviceUserLoaded() {
        // 订阅绑定该设备用户加载完成事件
        registerSubscription("registerBindDeviceUserLoaded",
                EventBus.getInstance().ofType(DeviceActionEvent.class)
                        .filter(new Func1<DeviceActionEvent, Boolean>() {
                            @Override
                            public Boolean call(DeviceActionEvent deviceActionEvent) {
                                return deviceActionEvent.code == 108;
                            }
                        })//
                        .subscribe(new BaseSubscriber<DeviceActionEvent>() {
                            @Override
                            public void onNext(DeviceActionEvent event) {
                                super.onNext(event);
                                loadDeviceInfo(event.device);
                            }
                        }));
    }

    /**
     * Resends a device-select event for device, stopping once five have been sent in total.
     */
    private void retryDeviceRequest(Device device) {
        if (retryCount < 5) {
            DeviceActionEvent.sendDeviceSelect(device);
            retryCount ++;
        }
    }

    /**
     * 加载指定消息之前的数据
     */
    @Override
    public void loadMessagesBefore(final Device device, final ChatMessage lastMessage, final byte count) {
        // Reads up to count messages older than lastMessage's date (a null date when lastMessage
        // is null), then sorts them oldest first; count is a byte, so at most 127.
        registerSubscription(Observable.just(device).map(new Func1<Device, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call(Device device) {
                LogHelper.print("--------------加载数据库数据--------------");
                return new ChatMessageDao().findOlderPage(count, lastMessage == null ? null : lastMessage.date,
                        mView.getApp().getCurrentUser().userId, device.did, mView.getMessageFlag());
            }
        }).map(new Func1<List<ChatMessage>, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call(List<ChatMessage> chatMessages) {
                if (chatMessages != null) {
                    LogHelper.print("--------------数据排序--------------");
                    Collections.sort(chatMessages, msgDateComparator);
                }
                return chatMessages;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<ChatMessage>>() {
            @Override
            public void onNext(List<ChatMessage> chatMessageList) {
                super.onNext(chatMessageList);
                if (chatMessageList == null) {
                    // In RxJava 1, subscribe wraps this subscriber so an exception thrown from
                    // onNext is delivered to onError below, which shows a null list.
                    throw new RuntimeException("--------加载新数据失败--------");
                }

                // after=false marks these as older messages than the ones already shown.
                mView.showMessages(chatMessageList, false);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogHelper.print("------加载数据失败------" + e);
                mView.showMessages(null, false);
            }
        }));
    }

    /**
     * 开始定期查询新消息任务
     */
    @Override
    public void startPollingNewMessages(final Device device) {
        LogHelper.print("---------开启轮询查询新消息任务---------");
        // interval emits at once and then every five seconds on the computation scheduler; each
        // tick starts a fresh query, and the key lets stopPollingNewMessages cancel the timer.
        registerSubscription("startFindNewMessagesTask", Observable.interval(0L, 5L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        queryNewMessages(device);
                    }
                }));
    }

    /**
     * 加载指定消息之后的数据
     */
    @Override
    public void loadMessagesAfter(final Device device, final ChatMessage lastMessage) {
        registerSubscription(Observable.just(device).map(new Func1<Device, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call(Device device) {
                LogHelper.print("--------------加载数据库数据--------------");
                // Fetches messages newer than lastMessage's date; a null lastMessage passes a null
                // date to the DAO.
                return new ChatMessageDao().findNewerThan(lastMessage == null ? null : lastMessage.date, mView.getApp().getCurrentUser().userId, device.did, mView.getMessageFlag());
            }
        }).map(new Func1<List<ChatMessage>, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call(List<ChatMessage> chatMessages) {
                if (chatMessages != null) {
                    LogHelper.print("--------------数据排序--------------");
                    Collections.sort(chatMessages, msgDateComparator);
                }
                return chatMessages;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<ChatMessage>>() {
            @Override
            public void onNext(List<ChatMessage> chatMessageList) {
                super.onNext(chatMessageList);
                if (chatMessageList == null) {
                    throw new RuntimeException("--------加载新数据失败--------");
                }

                // after=true marks these as newer messages.
                mView.showMessages(chatMessageList, true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogHelper.print("------加载数据失败------" + e);
                mView.showMessages(null, true);
            }
        }));
    }

    /**
     * 添加上传任务
     */
    @Override
    public void uploadMessage(ChatMessage message) {
        LogHelper.print("-------添加上传任务-------");
        LogHelper.print("------发步上传任务--------");
        // The upload packet is built with (byte) 0 and the message, while sendMessage uses
        // ChatPacket.ofSingleMessage; both only post to the EventBus.
        ChatPacket packet = new ChatPacket((byte) 0, message);
        EventBus.getInstance().post(packet);
    }

    /**
     * 停止定期查询新消息任务
     */
    @Override
    public void stopPollingNewMessages() {
        unRegisterSubscription("startFindNewMessagesTask");
    }

    /**
     * 发送消息
     */
    @Override
    public void sendMessage(ChatMessage message) {
        EventBus.getInstance().post(ChatPacket.ofSingleMessage(message));
    }

    @Override
    public void clearChatRecords(final long userId, final String did) {
        // The loading dialog is replaced by the finish toast, or closed on an error.
        mView.showLoadingDialog(R.string.chat_clearing);

        registerSubscription(Observable.just(did).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String did) {
                LogHelper.print("--------------加载数据库数据--------------");
                // Only messages with flag 0 for this user and device are cleared.
                List<ChatMessage> chatMessages = new ChatMessageDao().findByFlagAndPeer(userId, did, 0);
                if (chatMessages == null || chatMessages.isEmpty()) {
                    return true;
                }

                for(ChatMessage chatMessage : chatMessages){
                    // Rows are kept and saved with status 4, not deleted; a voice message with a
                    // local path also has its cached file removed.
                    chatMessage.status = 4;
                    if(chatMessage.flag == ChatMessage.FLAG.VOICE
                            && !TextUtils.isEmpty(chatMessage.content)){
                        LogHelper.print("-----------有缓存记录-----------");
                        File cacheFile = new File(chatMessage.content);
                        if (cacheFile.exists() && cacheFile.delete()){
                            // 文件缓存清除成功
                            LogHelper.print("---------文件缓存清除成功,清理数据库记录--------");
                        }else {
                            // A missing or undeletable file is only logged and the row is still
                            // saved, so a file error never stops the clearing.
                            LogHelper.print("---------文件缓存清除失败,清理数据库记录--------");
                        }
                    }
                    new ChatMessageDao().save(chatMessage);
                }

                // Also returns true for an empty list, so the finish toast shows even when nothing
                // was cleared.
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                super.onNext(result);
                if (result) {
                    mView.showShortToast(R.string.chat_clear_finish);
                    mView.onClearFinished();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.closeDialog();
                // onClearFinished runs after both success and error.
                mView.onClearFinished();
            }
        }));
    }

    /**
     * 加载家庭成员数
     */
    @Override
    public void loadFamilyMemberCount(final long userId, final String did) {
        // Fetches members from the server. On status 1 it replaces the stored rows for userId and
        // did, deleting first and then saving the fresh list stamped with userId; any other status
        // leaves the database alone and yields an empty list, shown as 0.
        registerSubscription("findFamilyMemberCount", ApiClient.getFamilyMembers(userId, did, "KHDIW")
                .map(new Func1<FamilyMemberResponse, List<FamilyMemberEntry>>() {
                    @Override
                    public List<FamilyMemberEntry> call(FamilyMemberResponse response) {
                        List<FamilyMemberEntry> result = new ArrayList<>();
                        if (response.status == 1) {
                            // 数据添加UID
                            for (FamilyMemberEntry entry : response.data) {
                                entry.userId = userId;
                                result.add(entry);
                            }
                            // 保存到数据库
                            FamilyMemberDao dao = new FamilyMemberDao();
                            dao.deleteByUserAndDid(userId, did);
                            dao.saveAll(result);
                        }
                        return result;
                    }
                })//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new BaseSubscriber<List<FamilyMemberEntry>>() {
                    @Override
                    public void onNext(List<FamilyMemberEntry> familyMemberResponse) {
                        super.onNext(familyMemberResponse);
                        if (familyMemberResponse != null)
                            mView.showFamilyMemberCount(familyMemberResponse.size());
                        else
                            mView.showFamilyMemberCount(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request or database step shows 0 members.
                        mView.showFamilyMemberCount(0);
                    }
                }));
    }

    @Override
    public void loadDeviceInfo(final Device device) {
        // Each call also registers the code-108 listener, which calls back into this method,
        // forming the retry loop together with retryDeviceRequest.
        subscribeBindDeviceUserLoaded();

        registerSubscription("loadUserDeviceInfo", Observable.just(device)
                .map(new Func1<Device, List<UserDeviceInfo>>() {
                    @Override
                    public List<UserDeviceInfo> call(Device device) {
                        return new UserDeviceInfoDao().listByDid2(device.did);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserDeviceInfo>>() {
                    @Override
                    public void onNext(List<UserDeviceInfo> infoList) {
                        super.onNext(infoList);

                        FamilyMemberDao familyMemberDao = new FamilyMemberDao();

                        int count = familyMemberDao.countByUserAndDid(mView.getApp().getCurrentUser().userId, device.did);
                        // Fewer bound-user rows than stored family members means loading is
                        // incomplete; e.g. 2 infos against 3 members triggers a resend, while 3
                        // against 3 shows the list.
                        if (infoList.size() < count) {
                            // 未加载完成，重新获取
                            retryDeviceRequest(device);
                        } else {
                            mView.showDeviceInfo(infoList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors also retry, within the same five-send limit.
                        retryDeviceRequest(device);
                    }
                }));
    }
}
