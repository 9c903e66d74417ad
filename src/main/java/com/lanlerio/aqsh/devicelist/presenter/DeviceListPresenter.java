/*
 * Runs the device list screen. It copies the app's devices and baby infos into its own lists,
 * which the DeviceListAdapter built in onCreate displays, and reloads them on onStart, on a device
 * switch and on every DeviceActionEvent with code 103. Title-bar clicks move the adapter between
 * normal, nickname-edit and delete modes. Saving nicknames and deleting a device each go to the
 * server on an I/O thread and update app state on the main thread. After a delete, the device's
 * local rows are cleared in the background, and the bind screen opens if no device is left.
 */
package com.lanlerio.aqsh.devicelist.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.advertise.TelBookDao;
import com.lanlerio.aqsh.data.dao.AlarmInfoDao;
import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.DevicePositionDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.events.BaseEvent;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.AlertDialogBuilder;
import com.lanlerio.aqsh.ui.fun.devicelist.adapter.DeviceListAdapter;
import com.lanlerio.aqsh.ui.fun.devicelist.view.DeviceListActivity;
import com.lanlerio.aqsh.ui.fun.editdeviceinfo.activity.EditDeviceInfoActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AddDeviceResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceListPresenter extends BaseAction<DeviceListActivity> implements DeviceListAdapter.DeviceActionListener, View.OnClickListener, DeviceListAdapter.DeviceClickListener {
    /**
     * Local copies refilled by reloadDevices. The adapter holds these same two list objects, so a
     * change to them shows only after notifyDataSetChanged.
     */
    private final ArrayList<Device> devices;
    private final ArrayList<BabyInfo> babyInfos;
    /**
     * Null until initAdapter runs from onCreate. Apart from refreshAdapter, every method that uses
     * it assumes onCreate has already run.
     */
    private DeviceListAdapter adapter;

    public DeviceListPresenter(DeviceListActivity view) {
        super(view);

        devices = new ArrayList<>();
        babyInfos = new ArrayList<>();
    }

    /**
     * A null device does nothing. Otherwise the server receives the whole current list, including
     * the device being deleted, and only a status-1 reply changes local state.
     */
    private void deleteDevice(final Device device) {
        if (device != null) {
            // 执行删除设备
            mView.showLoadingDialog();

            // Each device goes in as "did-didId," with a trailing comma, the same format that
            // AddDevicePresenter.bindDevice sends.
            StringBuilder sb = new StringBuilder();

            for (Device d : mView.getApp().getDevices()) {
                sb.append(d.did);
                sb.append("-");
                sb.append(d.didId);
                sb.append(",");
            }

            registerSubscription("deleteAction", ApiClient.addDeviceRecord(mView.getApp().getCurrentUser().getUserId(), device.getDid(), sb.toString(), mView.getApp().getCurrentUser().getLoginname())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetworkSubscriber<AddDeviceResponse>(mView) {
                        @Override
                        public void onNext(AddDeviceResponse response) {
                            super.onNext(response);

                            // The server message is shown whatever the status.
                            mView.showShortToast(response.message);

                            if (response.status == 1) {
                                // The device is removed from both the local list and the app list;
                                // List.remove matches by equals.
                                devices.remove(device);

                                mView.getApp().getDevices().remove(device);

                                // The reply's sid becomes both the session id and the API token.
                                mView.getApp().setSessionId(response.sid);

                                // 删除本地保存的设备
                                DeviceDao deviceDao = new DeviceDao();
                                deviceDao.delete(device);
                                ApiClient.setToken(response.sid);

                                // The list redraws right after the removal, before the current
                                // device may change below.
                                adapter.notifyDataSetChanged();

                                // With no device left, this screen finishes, an "ACTION_FINISH"
                                // broadcast goes out, and the bind route opens with PARAM2 set to
                                // true.
                                if (mView.getApp().getDevices().isEmpty()) {
                                    // 没设备了，跳转添加设备去
                                    Intent routers = Routers.resolve(mView.getContext(), ("SecurityGuard://device/bind"));
                                    routers.putExtra("PARAM2", true);
                                    
                                    mView.getActivity().finish();
                                    mView.getContext().sendBroadcast(new Intent("ACTION_FINISH"));
                                    mView.getContext().startActivity(routers);
                                } else {
                                    // 换成当前设备
                                    mView.getApp().setCurrentDevice((Device)mView.getApp().getDevices().get(0));
                                    // Otherwise the first remaining device becomes current and the
                                    // adapter is given it.
                                    refreshAdapter();
                                }

                                // The cache is cleared in both branches, even when the screen is
                                // already finishing, through its own background subscription.
                                DeviceListPresenter.this.clearDeviceCache(device.did);
                            }
                        }
                    })
            );
        }
    }

    /**
     * 清除本地数据缓存
     */
    private void clearDeviceCache(String did){
        // Deletes the phone-book entries, chat messages, positions and alarms stored for the did,
        // in that order, on an I/O thread. The outcome is only logged; if one step throws, the
        // later steps do not run and onError logs the error.
        registerSubscription("deleteDeviceInfo",Observable.just(did).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String d) {

                TelBookDao telBookDao=new TelBookDao();
                telBookDao.deleteByDid2(d);

                ChatMessageDao chatMessageDao=new ChatMessageDao();
                chatMessageDao.deleteByParticipant(d);

                DevicePositionDao devicePositionDao=new DevicePositionDao();
                devicePositionDao.deleteByDidChecked(d);

                AlarmInfoDao alarmInfoDao=new AlarmInfoDao();
                alarmInfoDao.deleteByDidChecked(d);

                return true;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>(){
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);

                        LogHelper.debug("JohnDoe 清除数据缓存成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        LogHelper.debug("JohnDoe 清除数据缓存失败 e = " + e.toString());
                    }
                }));

    }

    /**
     * Runs from onCreate. It builds a vertical list whose adapter gets the current device, the two
     * shared lists and this presenter as both its action listener and its click listener, then
     * fills the lists.
     */
    private void initAdapter() {
        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), RecyclerView.VERTICAL, false));
        
        adapter = new DeviceListAdapter(mView.getContext(), mView.getApp().getCurrentDevice(), devices, babyInfos, this, this);
        recyclerView.setAdapter(adapter);

        reloadDevices();
    }

    /**
     * Checks each device's nickname in list order and stops at the first bad one, scrolling to its
     * row and showing a toast: a missing or empty name gives no_empty, a length outside 2 to 30
     * gives device_nickname_hint, and a leading or trailing space gives no_space_trim. For
     * example, " Tom" passes the length check but fails on the space, and "A" fails on length. The
     * request is sent only when every name passes.
     */
    private void saveNickname() {
        final Map<String, String> nicknames = this.adapter.getNicknames();

        for (int i = 0, count = this.devices.size(); i < count; i++) {
            String nickname = nicknames.get(devices.get(i).did);

            if (!TextUtils.isEmpty(nickname)) {
                // 字数要求2-30
                if (nickname.length() < 2 || nickname.length() > 30) {
                    mView.getRecyclerView().scrollToPosition(i);
                    mView.showShortToast(R.string.device_nickname_hint);
                    return;
                }

                // At this point the length is 2 to 30, so both one-character substrings exist;
                // only the space character is checked, not other whitespace.
                if (!" ".equals(nickname.substring(0, 1)) && !" ".equals(nickname.substring(nickname.length() - 1))) {
                    continue;
                }

                mView.getRecyclerView().scrollToPosition(i);
                mView.showShortToast(R.string.no_space_trim);
                return;
            } else {
                mView.getRecyclerView().scrollToPosition(i);
                mView.showShortToast(R.string.no_empty);
                return;
            }
        }

        StringBuilder sb = new StringBuilder();
        // The nickname sent as current is looked up by the current device's did.
        String currentNickname = nicknames.get(mView.getApp().getCurrentDevice().getDid());

        String nicknamesParam = "";

        // Every map entry is sent as "did-nickname," in the map's iteration order, for example
        // "111-Tom,222-Amy,"; an empty map sends an empty string.
        if (nicknames.size() > 0) {
            for (Map.Entry<String, String> kv : nicknames.entrySet()) {
                sb.append(kv.getKey());
                sb.append("-");
                sb.append(kv.getValue());
                sb.append(",");
            }

            nicknamesParam = sb.toString();
        }

        mView.showLoadingDialog();

        // Sends the current device's did and its nickname, which is null if the map has no entry
        // for that did, together with the full nickname string.
        registerSubscription("modifyNickname",
                ApiClient.updateRecord(mView.getApp().getCurrentUser().userId, mView.getApp().getCurrentDevice().getDid(), currentNickname, nicknamesParam, mView.getApp().getCurrentUser().loginname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);

                        mView.showShortToast(response.message);

                        if (response.status == 1) {
                            for (Device device : mView.getApp().getDevices()) {
                                // Each app device takes its nickname from the map, so a device
                                // with no entry gets a null nickname.
                                device.setNickname(nicknames.get(device.getDid()));
                            }

                            refreshAdapter();

                            // Both modes are switched off and the title bar returns to normal:
                            // back shown, cancel hidden, right button reading edit1.
                            adapter.setEditMode(false);
                            adapter.setDeleteMode(false);
                            adapter.notifyDataSetChanged();
                            
                            mView.getBackButtonView().setVisibility(View.VISIBLE);
                            mView.getTitleLeftButton().setVisibility(View.GONE);
                            mView.getTitleRightButton().setText(R.string.edit1);

                            // 发送设备列表更新事件
                            BaseEvent baseEvent = new DeviceActionEvent();
                            // Code 1 carries the app's device list as data to other EventBus
                            // listeners; the code-103 filter below ignores it.
                            baseEvent.code = 1;
                            baseEvent.data = mView.getApp().getDevices();
                            EventBus.getInstance().post(baseEvent);
                        }
                    }
                }));
    }

    /**
     * Gives the adapter the current device first, then refills both lists from the app and
     * redraws. Each call also registers the code-103 listener again under the same key.
     */
    private void reloadDevices() {
        refreshAdapter();

        devices.clear();
        babyInfos.clear();

        // addAll copies the entries into the local lists, so later changes to the app lists show
        // here only after the next reload.
        devices.addAll(mView.getApp().getDevices());
        babyInfos.addAll(mView.getApp().getBabyInfos());

        adapter.notifyDataSetChanged();

        // 监听设备更新事件
        listenDeviceUpdates();
    }

    /**
     * 建立一个监听等待设备更新事件的通知
     */
    private void listenDeviceUpdates() {
        // 监听设备列表更新事件
        registerSubscription("registerDeviceUpdateListener", EventBus.getInstance().ofType(DeviceActionEvent.class)
                .filter(new Func1<DeviceActionEvent, Boolean>() {
                    @Override
                    public Boolean call(DeviceActionEvent deviceActionEvent) {
                        // Only code 103 triggers a reload; other codes, such as the 1 that
                        // saveNickname posts, are ignored.
                        return deviceActionEvent.code == 103;
                    }
                })
                .subscribe(new BaseSubscriber<DeviceActionEvent>() {
                    @Override
                    public void onNext(DeviceActionEvent deviceActionEvent) {
                        super.onNext(deviceActionEvent);

                        LogHelper.print("------------ 设备更新了，更新设备列表 -------------");

                        // reloadDevices calls listenDeviceUpdates again, which registers a new
                        // subscription under the same key from inside this one.
                        reloadDevices();
                    }
                }));
    }

    /**
     * Only passes the current device to the adapter and asks for no redraw; it is skipped while
     * the adapter is still null, before initAdapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setCurrentDevice(mView.getApp().getCurrentDevice());
        }
    }

    // 点击条目事件处理：删除模式下删除设备，否则切换当前设备
    @Override
    public void onItemAction(int action, final Device device) {
        // The action code is only logged; the branch depends only on whether the adapter is in
        // delete mode.
        LogHelper.print("---------function clicked-------: " + action);

            // In delete mode a tap asks for confirmation, with the message formatted as the
            // prompt, a space, the nickname and the did in parentheses, for example "...
            // Tom(123)".
            if (adapter.isDeleteMode()) {
                LogHelper.print("------------删除设备----------");

                // 删除设备
                new AlertDialogBuilder(mView.getContext())
                        .build()
                        .setTitle(R.string.delete_device)
                        .setMessageSingleLine(false)
                        .setMessage(String.format(Locale.getDefault(), "%1$s %2$s(%3$s)", mView.getContext().getString(R.string.device_list_sure_to_delete_device), device.getNickname(), device.getDid()))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletion starts only from the positive button; cancel just
                                // closes the dialog.
                                DeviceListPresenter.this.deleteDevice(device);
                            }
                        }).show();
            } else {
                LogHelper.print("--------切换设备：--------" + device.did);
                // Outside delete mode the tapped device becomes current, and the reload passes it
                // to the adapter.
                mView.getApp().setCurrentDevice(device);
                reloadDevices();
            }
    }

    // 编辑状态改变
    // 打开/关闭 显示添加上
    @Override
    public void onEditStateChanged(boolean isEditMode) {
        // The add/edit layout is hidden while nickname editing is on and shown again when editing
        // ends.
        if (isEditMode) {
            // 在编辑模式
            mView.getAddOrEditLayout().setVisibility(View.GONE);
        } else {
            mView.getAddOrEditLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteStateChanged(boolean isEditMode) {
    }

    /**
     * 打开编辑设备信息窗口
     */
    public void openEditDevice(Device device) {
        // Passes only the did, under the "param" extra, to EditDeviceInfoActivity.
        Intent intent = new Intent(mView, EditDeviceInfoActivity.class);
        intent.putExtra("param", device.did);
        mView.startActivity(intent);
    }

    @Override
    public void onItemClick(Device device) {

        openEditDevice(device);
    }

    /**
     * 退出编辑、删除状态。如果未启用编辑、删除模式，返回false，否则返回true
     */
    public boolean exitEditMode(){
        // Clears both modes at once and resets the title bar to the state a successful nickname
        // save leaves.
        if(adapter.isDeleteMode()||adapter.isEditMode()){ //如果当前在编辑或删除状态
            mView.getTitleLeftButton().setVisibility(View.GONE);
            mView.getBackButtonView().setVisibility(View.VISIBLE);
            mView.getTitleRightButton().setText(R.string.edit1);

            adapter.setDeleteMode(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    // 按钮点击事件处理|编辑昵称点击事件处理
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button acts as cancel: it resets the title bar, always clears delete mode and
        // flips edit mode. This presenter shows this button only when entering nickname editing,
        // so the flip normally turns editing off.
        if (id == R.id.title_left_btn) {
            // 左边是取消
            mView.getTitleLeftButton().setVisibility(View.GONE);
            mView.getBackButtonView().setVisibility(View.VISIBLE);
            mView.getTitleRightButton().setText(R.string.edit1);

            adapter.setEditMode(!adapter.isEditMode());
            adapter.setDeleteMode(false);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.title_right_btn) {
            // 编辑模式下是保存
            if (adapter.isEditMode()) {
                // In edit mode the right button saves. The title bar stays as it is until the save
                // succeeds, so a failed check or request leaves edit mode on.
                saveNickname();
            } else {
                LogHelper.print("-----------删除----------");
                // 切换删除模式
                if (adapter.isDeleteMode()) {
                    // Outside edit mode the right button flips delete mode. The label is chosen
                    // from the old state before the flip: done while deleting, edit1 otherwise.
                    mView.getTitleRightButton().setText(R.string.edit1);
                } else {
                    mView.getTitleRightButton().setText(R.string.done);
                }

                adapter.setDeleteMode(!adapter.isDeleteMode());
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.ll_edit_nickname) {
            LogHelper.print("-----------编辑----------");
            // 执行编辑
            mView.getTitleRightButton().setText(R.string.save);
            // Entering nickname editing shows the cancel button in place of back; delete mode is
            // not cleared here.
            mView.getTitleLeftButton().setVisibility(View.VISIBLE);
            mView.getBackButtonView().setVisibility(View.GONE);

            adapter.setEditMode(!adapter.isEditMode());
            adapter.notifyDataSetChanged();
        }
    }

    // 生命周期
    @Override
    public void onCreate() {
        super.onCreate();

        // The adapter must exist before the title buttons are wired, because onClick uses it
        // directly.
        initAdapter();

        mView.getTitleLeftButton().setOnClickListener(this);
        mView.getTitleRightButton().setOnClickListener(this);
        mView.getEditNicknameLayout().setOnClickListener(this);
    }

    @Override
    public void onStart() {
        // Reloads on every start so the lists and the current device match the app's state each
        // time the screen starts.
        super.onStart();
        //重新加载设备列表
        reloadDevices();
    }
}
