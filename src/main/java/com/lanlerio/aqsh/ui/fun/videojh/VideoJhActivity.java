/*
 * A screen that lists past video guardian records, lets the user start a session and opens the
 * matching call screen. Its presenter (mAction) loads the records and picks the call route,
 * calling back onRecordsLoaded and one of the onVideoCall methods. Outgoing calls go through
 * JcCallManager, and EventBus call events then decide which screen opens. callActive marks a call
 * placed from this screen: it blocks a second dial and makes a CALL_ADD event open the IOT call
 * screen instead of the answer page. onResume clears callActive and reloads the records, which sit
 * in a list shared with the adapter.
 */
package com.lanlerio.aqsh.ui.fun.videojh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.util.ItemTouchHelperEx;
import com.github.mzule.activityrouter.annotation.Router;
import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallItem;
import com.lanlerio.aqsh.adapter.VideoJhRecordAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.entity.VideoJhRecordEntry;
import com.lanlerio.aqsh.advertise.VideoJhRecordDao;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.view.LinearLayoutExpand;
import com.lanlerio.aqsh.ui.fun.videojh.br.VideoJhBRActivity;
import com.lanlerio.aqsh.ui.fun.videojh.jf.VideoJhIOTActivity;
import com.lanlerio.aqsh.ui.fun.videojh.jf.VideoJhZXActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.jccall.event.JcConferenceEvent;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//"菊风-选择方式
@Router("video_jh")
public class VideoJhActivity extends VideoChatBaseActivity<VideoJhPresenter> implements VideoJhView, View.OnClickListener {

    /**
     * Filled in place by onRecordsLoaded and shrunk by the delete listener; the adapter is given
     * this same list.
     */
    private List<VideoJhRecordEntry> records = new ArrayList<>();
    private View listContainer;
    private View emptyView;

    private RecyclerView recyclerView;
    private boolean callActive;
    private VideoJhRecordAdapter recordAdapter;
    private String roomId;
    /**
     * Stays "video" until onVideoCall replaces it with the presenter's ticket.
     */
    private String callTicket = "video";

    /**
     * Opens the IOT call screen only when the call client exists and holds at least one call item;
     * otherwise nothing happens. Room id and ticket come from the last onVideoCall.
     */
    private void startIotCall() {
        int callitems = 0;
        if (JcCallManager.getInstance().isClientCreated()) {
            callitems = JcCallManager.getInstance().call.getCallItems().size();
        }

        if (callitems > 0) {
            Intent intent = new Intent(getContext(), VideoJhIOTActivity.class);
            intent.setAction("lanlerio.act.action.Dial");
            intent.putExtra("lanlerio.io.RoomId", roomId);
            intent.putExtra("lanlerio.jf.ticket", callTicket);
            intent.putExtra("lanlerio.io.did", getApp().getCurrentDevice().did);
            startActivity(intent);
        }
    }


    @Override
    public VideoJhPresenter getAction() {
        return new VideoJhPresenter(this);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.video_jh);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_video_jh;
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.rv_video_jh);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new VideoJhRecordAdapter(getContext(), records, new RecordDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                recordAdapter.resetScroll();
                // The entry is captured before removal, so the stored record can be deleted after
                // the list and view are updated. The empty view appears once the last entry is
                // gone.
                VideoJhRecordEntry obj = records.get(position);
                records.remove(position);
                recordAdapter.replaceData(records);

                if (records.size() == 0) {
                    showEmptyState();
                }
                new VideoJhRecordDao().delete(obj);
            }
        });
        recyclerView.setAdapter(recordAdapter);
        // Swipes go through createSwipeCallback, which scrolls rows sideways by up to their
        // getOtherWidth.
        final ItemTouchHelperEx.f itchelp = createSwipeCallback();
        ItemTouchHelperEx itemTouchHelper = new ItemTouchHelperEx(itchelp);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        listContainer = findViewById(R.id.ll_video_jh_list);
        emptyView = findViewById(R.id.tv_video_jh_empty);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        Device device = getApp().getCurrentDevice();
        // Only for devices that pass these two checks. If the SDK setup has not completed, it runs
        // now; if it has, devices with the Ry category also end any call left active. Other
        // devices skip both steps.
        if (DeviceStatusUtils.hasRyCategory(device) || DeviceStatusUtils.isRyFive(device)) {
            if (!AQSHApplication.featureEnabled) {
                LogHelper.info("菊风初始化失败");
                initVideoSdk();
            } else {
                if (DeviceStatusUtils.hasRyCategory(device)) {
                    hangUpPendingCall(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                mAction.startVideoJh();
                break;
        }
    }

    @Subscribe
    public void onEvent(final JcEvent event) {
        LogHelper.info("jcevent:" + event.getType());
        // CALL_ADD with callActive set follows a call this screen placed, so the call screen
        // opens. Without it, the call is treated as incoming and the answer page opens with the
        // active item's ticket, if there is one.
        if (event.getType() == JcEvent.EventType.CALL_ADD) {
            // There is a call arrived
            if (callActive) {
                startIotCall();
            } else {
                LogHelper.info("收到拨打");
                JCCallItem activeItem = JcCallManager.getInstance().call.getActiveCallItem();
                if (activeItem != null) {
                    String ticket = activeItem.getTicket();
                    LogHelper.info("菊风ticket:" + ticket);
                    CallHelper.openAnswerPage(getContext(), false, ticket, null);
                }
            }
        } else if (event.getType() == JcEvent.EventType.CONFERENCE_JOIN) {
            // Set before the checks below, so it holds even when the event is otherwise ignored.
            mAction.connectOnStart = true;
            // If the top activity of the stack already reports itself as a video screen, the join
            // is left to that screen.
            Activity activity = (Activity) AppAdController.getActivityStack().peek();
            if (activity instanceof BaseActivity) {
                boolean video = ((BaseActivity) activity).isVideoActivity();
                if (video) {
                    LogHelper.info("正在通话界面");
                    return;
                }
            }

            // The cast requires CONFERENCE_JOIN events to be JcConferenceEvent instances.
            if (!((JcConferenceEvent) event).success) {
                Toast.makeText(this, "add failed", Toast.LENGTH_SHORT).show();
            } else {
                User user = getApp().getCurrentUser();
                Device app = getApp().getCurrentDevice();
                Intent intent = new Intent(getContext(), VideoJhZXActivity.class);
                // The room id is the key for the current user and device.
                String deviceKey = AppHelper.getUserDeviceKey(app, user);
                String UserName = user.loginname;

                intent.setAction("lanlerio.act.action.Dial");
                intent.putExtra("lanlerio.io.RoomId", deviceKey);
                intent.putExtra("lanlerio.io.UserName", UserName);
                intent.putExtra("lanlerio.io.did", app.did);

                startActivity(intent);
            }

        }
    }

    private void startBrCall() {
        User user = getApp().getCurrentUser();
        String UserName = user.loginname;

        // The device id is the user's uniqueid with a "p_" prefix, and the room type is sent as
        // "0".
        String deviceId = "p_" + user.uniqueid;//用户uniqueid
        Intent intent = new Intent(getContext(), VideoJhBRActivity.class);
        intent.setAction("lanlerio.act.action.Dial");
        intent.putExtra("lanlerio.io.RoomId", roomId);
        intent.putExtra("lanlerio.io.UserName", UserName);
        intent.putExtra("lanlerio.io.DeviceId", deviceId);
        intent.putExtra("lanlerio.io.RoomType", "0");
        intent.putExtra("lanlerio.io.did", getApp().getCurrentDevice().did);

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return, so a new call can be placed after a call screen closes.
        callActive = false;
        mAction.loadVideoJhRecords();
    }

    @Override
    public void onRecordsLoaded(List<VideoJhRecordEntry> records) {
        // Null and empty both show the empty view. With records present, the views switch only
        // when the adapter already exists.
        if (records != null && records.size() > 0) {
            LogHelper.info("监护记录：" + records.size());
            this.records.clear();
            this.records.addAll(records);
            if (recordAdapter != null) {
                recordAdapter.replaceData(this.records);
                listContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            LogHelper.info("监护记录：空");
            this.records.clear();
            if (recordAdapter != null) {
                recordAdapter.replaceData(this.records);
            }
            showEmptyState();
        }
    }

    private void showEmptyState() {
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoCall(String roomId, String deviceUniqueId) {
        // Drops repeat requests while a call from this screen is in progress.
        if (callActive) {
            LogHelper.info("已经启动接听界面");
            return;
        }
        this.roomId = roomId;
        // Set before dialing so an early CALL_ADD event finds it. If the call request returns
        // false, the flag is reset and any active call item is ended.
        callActive = true;
        callTicket = mAction.getTicket();
        if (!JcCallManager.getInstance().call.call(deviceUniqueId, true, new JCCall.CallParam("video", callTicket))) {
            callActive = false;
            hangUpPendingCall(true);
        }

    }

    @Override
    protected void registerJcEvent() {
        // Each register raises appFlavor by one and each unregister lowers it, so the two calls
        // must stay paired.
        EventBus.getDefault().register(this);
        AQSHApplication.appFlavor++;
    }


    @Override
    protected void unRegisterJcEvent() {
        EventBus.getDefault().unregister(this);
        AQSHApplication.appFlavor--;
    }

    @Override
    public void onVideoCall(String roomId) {
        this.roomId = roomId;
        startBrCall();
    }

    @Override
    public boolean isVideoActivity() {
        // Returning false keeps the CONFERENCE_JOIN check from treating this screen as a call
        // screen when it is on top.
        return false;
    }

    /**
     * The position indexes into records, as the listener built in initViews uses it.
     */
    public interface RecordDeleteListener {
        void onItemDelete(int position);
    }

    private ItemTouchHelperEx.f createSwipeCallback() {
        // Built with 0 and LEFT | RIGHT. startX holds the dX of the previous movement, or -1
        // between gestures.
        return new ItemTouchHelperEx.i_2(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            private int startX = -1;

            @Override
            public int E(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.E(recyclerView, viewHolder);
            }

            @Override
            public void v(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The first movement of a gesture only records the holder and a baseline dX.
                if (startX == -1) {
                    recordAdapter.setCurrentHolder((HKViewHolder) viewHolder);
                    this.startX = (int) dX;
                    return;
                }

                View llv = ((HKViewHolder) viewHolder).findView(R.id.ll);
                final LinearLayoutExpand linearLayoutExpand = (LinearLayoutExpand) llv;
                // startX - dX is the movement since the last call, positive to the left. Leftward
                // moves scroll by at most the width still hidden: getOtherWidth 200, scrollX 150
                // and a move of 80 give min(80, 50) = 50, ending at 200.
                if ((startX - dX) > 0 && linearLayoutExpand.getOtherWidth() > Math.abs(viewHolder.itemView.getScrollX())) {
                    int i = Math.min(((int) (startX - dX)), Math.abs(Math.abs(viewHolder.itemView.getScrollX()) - linearLayoutExpand.getOtherWidth()));
                    i = Math.max(i, -Math.abs(Math.abs(viewHolder.itemView.getScrollX()) - linearLayoutExpand.getOtherWidth()));

                    viewHolder.itemView.scrollBy(i, 0);
                } else if ((startX - dX) < 0 && viewHolder.itemView.getScrollX() > 0) {
                    int i = ((int) (startX - dX));
                    if (viewHolder.itemView.getScrollX() - linearLayoutExpand.getOtherWidth() != 0) {
                        i = Math.min(i, Math.abs(Math.abs(viewHolder.itemView.getScrollX())));
                        i = Math.max(i, -Math.abs(Math.abs(viewHolder.itemView.getScrollX())));

                    }
                    viewHolder.itemView.scrollBy(i, 0);
                }

                this.startX = (int) dX;
            }

            @Override
            public void B(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void C(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Resets the baseline so the next gesture starts fresh.
                startX = -1;
            }

            @Override
            public boolean z(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void f(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                View llv = ((HKViewHolder) viewHolder).findView(R.id.ll);
                final LinearLayoutExpand linearLayoutExpand = (LinearLayoutExpand) llv;
                // Settles the row at one end. With getOtherWidth 200, scrollX 80 and a positive
                // startX scroll to 200, while scrollX 150 scrolls back to 0.
                if (viewHolder.itemView.getScrollX() < (linearLayoutExpand.getOtherWidth() / 2) && startX > 0) {
                    viewHolder.itemView.scrollTo(linearLayoutExpand.getOtherWidth(), 0);

                } else {
                    viewHolder.itemView.scrollTo(0, 0);
                }
                startX = -1;
            }
        };
    }

    /**
     * Ends JcCallManager's active call item with reason 0; with no active item it does nothing.
     */
    private void hangUpPendingCall(boolean fromVideo) {
        JCCallItem activeitem = JcCallManager.getInstance().call.getActiveCallItem();
        if (activeitem != null) {
            LogHelper.info("菊风挂断还没结束的通话");
            JcCallManager.getInstance().call.term(activeitem, 0, "term");
        }
    }

    private static void initVideoSdk() {
        LogHelper.info("菊风初始化");

        // Returns before any setup if init fails, leaving featureEnabled false so the next
        // initViews tries again.
        if (!JcCallManager.getInstance().init(AQSHApplication.getInstance())) {
            return;
        }
        JcCallManager.getInstance().mediaDevice.defaultSpeakerOn = true;
        JcCallManager.getInstance().mediaDevice.setCameraProperty(640, 360, 30); //设置摄像头参数
        JcCallManager.getInstance().mediaDevice.setScreenCaptureProperty(640, 640, 10);
        JcCallManager.getInstance().mediaDevice.setVideoAngle(0);

        JcCallManager.getInstance().client.setDisplayName("");
        JcCallManager.getInstance().call.maxCallNum = 1; //限制同时通话只有一路
        JcCallManager.getInstance().call.termWhenNetDisconnected = true; //网络断开时自动挂断
        JcCallManager.getInstance().call.updateMediaConfig(CallHelper.createMediaConfig(AQSHApplication.getInstance()));

        // 音量调节时，让菊风不改变音量
        JcCallManager.getInstance().mediaChannel.volumeChangeNotify = false;

        // Set last, so it becomes true only after every setting above has been applied.
        AQSHApplication.featureEnabled = true;
    }

}
