/*
 * Serves the family page with cached and server data. It loads the members for a user and device,
 * clears chat records, and queries the registration code. Each task does its work on the io
 * scheduler and delivers its result on the main thread, and registerSubscription tracks the
 * subscription. loadFamilyInfo reads FamilyMemberDao first and falls back to loadFamilyInfoFromNet
 * only when the cache is empty or fails. That network path rewrites the cache before showing its
 * result. Both paths put type 1 entries first and append a trailing entry with deleteMember 1,
 * which the fragment draws as the delete tile.
 */
package com.lanlerio.aqsh.ui.fun.chat.familymember;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.dao.FamilyMemberDao;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.securitysdk.response.FindDeviceRegCodeResponse;
import com.lanlerio.util.log.LogHelper;
import app.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 聊天管理的表现类
 *
 */

class FamilyMemberPresenter extends BaseRefreshAction<FamilyMemberView> implements FamilyMemberAction {


    public FamilyMemberPresenter(FamilyMemberView mView) {
        super(mView);
    }

    /**
     * Example: the server returns A(type 0), B(type 1) and C(type 0). A gives [A], B is inserted
     * at the front giving [B, A], and C gives [B, A, C]. Several type 1 entries end up in reverse
     * order at the front.
     */
    private void loadFamilyInfoFromNet(final long userId, final String did) {
        registerSubscription("findFamilyInfoNet", ApiClient.getFamilyMembers(userId, did, "KHDIW")
                .map(new Func1<FamilyMemberResponse, List<FamilyMemberEntry>>() {
                    @Override
                    public List<FamilyMemberEntry> call(FamilyMemberResponse familyMemberResponse) {
                        List<FamilyMemberEntry> list = new ArrayList<>();
                        // Any other status yields an empty list. The cache is left untouched and
                        // the view gets no delete tile.
                        if (familyMemberResponse.status == 1) {
                            for (FamilyMemberEntry entry : familyMemberResponse.data) {
                                // Each entry is stamped with the requesting userId before it is
                                // saved.
                                entry.userId = userId;
                                if (entry.type == 1) {
                                    list.add(0, entry);
                                } else {
                                    list.add(entry);
                                }
                            }
                            FamilyMemberDao dao = new FamilyMemberDao();
                            // Deleting before saving replaces the cached set for this user and
                            // device instead of merging into it.
                            dao.deleteByUserAndDid(userId, did);
                            dao.saveAll(list);
                            //添加删除成员
                            FamilyMemberEntry delete = new FamilyMemberEntry();
                            delete.deleteMember = 1;
                            list.add(delete);
                        }
                        return list;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<FamilyMemberEntry>>() {
                    @Override
                    public void onNext(List<FamilyMemberEntry> familyMemberResponse) {
                        super.onNext(familyMemberResponse);
                        mView.showFamilyMembers(familyMemberResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A null list tells the fragment to keep what it already shows.
                        mView.showFamilyMembers(null);
                    }
                }));
    }


    /**
     * 删除聊天记录
     */
    @Override
    public void clearChatRecord(final Device device) {
        // The dialog opens before the background work and is closed here only on error.
        mView.showLoadingDialog(R.string.chat_clearing);
        registerSubscription(Observable.just(device).map(new Func1<Device, Boolean>() {
            @Override
            public Boolean call(Device current) {
                //删除数据库数据
                LogHelper.print("--------------加载数据库数据--------------");
                // Messages are looked up with the argument 1 for the current user and this device.
                List<ChatMessage> list = new ChatMessageDao().findByFlagAndPeer(mView.getApp().getCurrentUser().userId, current.did, 1);
                // Both the empty query and a finished clear emit true, so the toast and
                // onClearFinished follow once the messages are marked.
                if (list == null || list.isEmpty()) {
                    return true;
                }
                //先清理数据库
                for (ChatMessage message : list) {
                    // Records are not removed. Each one is saved back with status 4.
                    message.status = 4;
                    if (message.flag == ChatMessage.FLAG.VOICE && !TextUtils.isEmpty(message.content)) {
                        //删除语音文件缓存
                        LogHelper.print("-----------有缓存记录-----------");
                        // For voice messages, content is treated as a file path. Whether the
                        // deletion succeeds or fails, it is only logged, and the record is saved
                        // either way.
                        File file = new File(message.content);
                        if (file.exists() && file.delete()) {
                            LogHelper.print("---------文件缓存清除成功,清理数据库记录--------");
                        } else {
                            LogHelper.print("---------文件缓存清除失败,清理数据库记录--------");
                        }
                    }
                    new ChatMessageDao().save(message);
                }
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean b) {
                        super.onNext(b);
                        // The map above only ever returns true, so every completed run shows the
                        // toast.
                        if (b) {
                            mView.showShortToast(R.string.chat_clear_finish);
                            mView.onClearFinished();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the dialog is closed, and the listener is still notified
                        // through onClearFinished.
                        mView.closeDialog();
                        mView.onClearFinished();
                    }
                }));
    }


    @Override
    public void loadFamilyInfo(final long userId, final String did) {
        registerSubscription("findFamilyInfo", Observable.just(mView.getApp().getCurrentUser())
                .map(new Func1<User, List<FamilyMemberEntry>>() {
                    @Override
                    public List<FamilyMemberEntry> call(User user) {
                        // The cached entries get the same front ordering for type 1 as the network
                        // path.
                        List<FamilyMemberEntry> entries = new FamilyMemberDao().findByUserAndDid(userId, did);
                        List<FamilyMemberEntry> list = new ArrayList<>();
                        if (entries != null) {
                            for (FamilyMemberEntry entry : entries) {
                                if (entry.type == 1) {
                                    list.add(0, entry);
                                } else {
                                    list.add(entry);
                                }
                            }
                        }
                        return list;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<FamilyMemberEntry>>() {
                    @Override
                    public void onNext(List<FamilyMemberEntry> list) {
                        super.onNext(list);
                        // An empty or missing cache triggers a server load. After that load fills
                        // the cache, later visits are served from the database alone.
                        if (list != null && !list.isEmpty()) {
                            //添加删除成员
                            FamilyMemberEntry delete = new FamilyMemberEntry();
                            delete.deleteMember = 1;
                            list.add(delete);
                            mView.showFamilyMembers(list);
                        } else {
                            loadFamilyInfoFromNet(userId, did);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A database failure also falls back to the server.
                        loadFamilyInfoFromNet(userId, did);
                    }
                }));
    }


    @Override
    public void queryRegCode(final User user, final Device device) {
        registerSubscription("queryRegCode", ApiClient.getDeviceRegCode(user.loginname, user.userId, device.did, "KHDIW")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FindDeviceRegCodeResponse>() {
                    @Override
                    public void onNext(FindDeviceRegCodeResponse findDeviceRegCodeResponse) {
                        super.onNext(findDeviceRegCodeResponse);
                        LogHelper.info("------------获取注册码-------------" + findDeviceRegCodeResponse.reg_code);
                        // Status 2 makes the view use the device did in place of a code. Any other
                        // status passes reg_code through as received.
                        if (findDeviceRegCodeResponse.status == 2) {
                            mView.setRegCode(device.did);
                        } else {
                            mView.setRegCode(findDeviceRegCodeResponse.reg_code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.info("------------获取注册码失败-------------");
                        // On failure the view gets null.
                        mView.setRegCode(null);
                    }
                }));
    }
}
