/*
 * Runs a chat screen between the current user and one watch device, for text (with optional emoji
 * codes), recorded voice and picked pictures. initTitleBar binds the views and sets the input mode
 * from the device type, and onFirstVisible subscribes to ChatPacket events and loads the first
 * page of history. Outgoing messages are built locally, handed to the presenter through
 * action.uploadMessage and appended to messageItems, the list the adapter also renders. Incoming
 * data arrives through showMessages or through the EventBus subscription. Keyboard, emoji panel
 * and bottom bar margin are coordinated through KeyboardHelper and a global layout listener.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lanlerio.aqsh.event.ChatPacket;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.fragment.PictureDetailFragment;
import com.lanlerio.aqsh.data.dao.FamilyMemberDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.service.ChatService;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BaseStatusFragment;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.emoji.Emoji;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.keySoft.KeyboardCallback;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.keySoft.KeyboardHelper;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.keySoft.KeyboardMetrics;
import com.lanlerio.aqsh.ui.fun.chat.familymember.FamilyGroupFragment;
import com.lanlerio.aqsh.ui.fun.chat.record.RecordException;
import com.lanlerio.aqsh.ui.fun.chat.record.VoiceRecorder;
import com.lanlerio.aqsh.ui.manager.RetryListener;
import com.lanlerio.aqsh.ui.manager.StatusListener;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.popup.CommonPopup;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.PreferenceStore;
import app.api.ApiClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 微聊界面：文字（含表情包）、语音和图片消息的收发。
 */
@RuntimePermissions
public class ChatMessageFragment extends BaseStatusFragment<ChatMessagePresenterContract> implements ChatMessageView,
        View.OnTouchListener, VoiceRecorder.RecordListener, CheckBox.OnCheckedChangeListener, TakePhoto.TakeResultListener,
        InvokeListener, ChatMessageAdapter.AdapterCallback, View.OnClickListener, CommonPopup.OnShownListener, ChatDataListener,
        RetryListener, StatusListener, OnRefreshListener, KeyboardCallback, View.OnKeyListener, ChatReadyChecker, View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * Shared with ChatMessageAdapter, which receives this same list in initMessageList, so every
     * add, remove or clear here must be followed by a notify call on messageAdapter. It is kept
     * sorted by message date, oldest first, by showMessages.
     */
    private final List<ChatMessageItem> messageItems = new ArrayList<>();
    /**
     * Family member records keyed by user_id, filled by showDeviceInfo and read by getPeerName,
     * getPeerAvatar and getPeerAvatarKey when messageFlag is 1.
     */
    private final LongSparseArray<UserDeviceInfo> familyDevices = new LongSparseArray<>();

    private VoiceRecorder voiceRecorder;
    private EditText inputEditText;
    private View voiceTypeLayout;
    private View textTypeLayout;
    private View sendButton;
    private View pickPictureButton;
    private View emojiLayout;
    private View recordButton;
    private CheckBox emojiToggle;
    private CheckBox typeToggle;
    private View tipLayout;
    private RecyclerView messageList;
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView emojiList;
    private PreferenceStore preferences;
    /**
     * Adapter index of the voice message now playing, or -1 when nothing plays; read by the
     * adapter through getPlayingPosition.
     */
    private int playingPosition = -1;
    /**
     * Created on first playback and reused afterwards; every play first calls stop and reset
     * before setting a new data source.
     */
    private MediaPlayer mediaPlayer;
    private CommonPopup clearPopup;
    private View rootView;
    private View bottomBar;
    /**
     * System navigation bar height in pixels, or 0 when unavailable; used in checkKeyboardLayout
     * to tell the keyboard gap apart from the bar.
     */
    private int navigationBarHeight;
    /**
     * Set by checkUIState. Together with longMessageEnabled it selects the input length limit and
     * the send-time checks; emoji mode takes priority over long messages.
     */
    private boolean emojiEnabled = false;
    private boolean longMessageEnabled = false;
    /**
     * Raised around programmatic setChecked calls so that onEmojiToggled and onTypeToggled skip
     * their keyboard and panel side effects.
     */
    private boolean ignoreEmojiToggle = false;
    private boolean ignoreTypeToggle = false;
    private boolean inputFocused = false;
    /**
     * True once the bottom margin has been raised for the current keyboard show; cleared when the
     * keyboard is found hidden, so the margin is set at most once per show.
     */
    private boolean layoutAdjusted;
    /**
     * Reused buffer filled by getLocationInWindow for the record button; index 1 is its top edge
     * in window pixels.
     */
    private int[] recordLocation = new int[2];
    private Device device;
    private KeyboardHelper keyboardHelper;

    private BaseMultiItemQuickAdapter<ChatMessageItem, BaseViewHolder> messageAdapter;

    private IntentFilter intentFilter;
    private PushMessageReceiver pushReceiver;

    protected InvokeParam invokeParam;
    protected TakePhoto takePhoto;

    /**
     * 1 shows the family group view (member icon and count in the title), 0 shows the single
     * device view (more icon and clear-history popup). It must be set through setMessageFlag
     * before the view is built, because initRightAction reads it during initTitleBar.
     */
    private int messageFlag = 1;
    private BabyInfo babyInfo;

    /**
     * Stores the device directly in a field rather than in arguments, so a re-created instance has
     * a null device and getDevice falls back to the app's current device.
     */
    public static ChatMessageFragment newInstance(Device device) {
        ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
        chatMessageFragment.device = device;
        return chatMessageFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_chat_message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContext().startService(new Intent(getContext(), ChatService.class));
        voiceRecorder = VoiceRecorder.obtain(getActivity(), this);
    }

    @Override
    protected void initTitleBar(View titleBar) {
        super.initTitleBar(titleBar);
        preferences = PreferenceStore.getInstance(getContext());
        KeyboardMetrics.init(getContext());
        keyboardHelper = new KeyboardHelper();
        keyboardHelper.listenForLayoutChanges(getActivity());
        keyboardHelper.setListener(this);
        keyboardHelper.addTouchContainer(getActivity());
        pushReceiver = new PushMessageReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_new_message");

        babyInfo = getApp().getBabyInfoByDid(getDevice().did);
        pickPictureButton = titleBar.findViewById(R.id.chat_btn_pick_picture);
        emojiToggle = (CheckBox) titleBar.findViewById(R.id.chat_cb_emoji);
        sendButton = titleBar.findViewById(R.id.chat_btn_send);
        inputEditText = (EditText) titleBar.findViewById(R.id.chat_et_content);
        textTypeLayout = titleBar.findViewById(R.id.chat_type_text);
        messageList = (RecyclerView) titleBar.findViewById(R.id.swipe_target);
        emojiList = (RecyclerView) titleBar.findViewById(R.id.recycler_emoji);
        tipLayout = titleBar.findViewById(R.id.layout_tip);
        emojiLayout = titleBar.findViewById(R.id.rl_emoji);
        bottomBar = titleBar.findViewById(R.id.ll_bottom_bar);
        rootView = inputEditText.getRootView();
        View contentRoot = titleBar.findViewById(com.yandex.mobile.ads.R.id.root_view);
        ImageView deleteEmoji = (ImageView) titleBar.findViewById(R.id.iv_delete_emoji);
        refreshLayout = (SwipeToLoadLayout) titleBar.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recordButton = titleBar.findViewById(R.id.chat_btn_record);
        voiceTypeLayout = titleBar.findViewById(R.id.chat_type_voice);
        typeToggle = (CheckBox) titleBar.findViewById(R.id.chat_cb_type);

        // The listener is attached before setChecked, so restoring the saved "chat_type" value
        // runs onTypeToggled when the saved state differs from the layout default, showing the
        // matching text or voice layout.
        typeToggle.setOnCheckedChangeListener(this);
        typeToggle.setChecked(preferences.getBooleanOr("chat_type", true));
        sendButton.setOnClickListener(this);
        pickPictureButton.setOnClickListener(this);
        recordButton.setOnTouchListener(this);
        emojiToggle.setOnCheckedChangeListener(this);
        inputEditText.setOnKeyListener(this);
        inputEditText.setOnTouchListener(this);
        inputEditText.setOnFocusChangeListener(this);
        deleteEmoji.setOnClickListener(this);
        // Every layout pass of the content root runs checkKeyboardLayout, which is how the bottom
        // bar follows the keyboard.
        contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
        initRightAction(titleBar);
        checkUIState();

        initMessageList();
        showFirstTip();
        initEmojiList();
        navigationBarHeight = getNavigationBarHeight();

        updateInputFilters();
        try {
            // This requests RECORD_AUDIO up front. Any exception from ChatMessagePermissions is
            // caught and printed.
            ChatMessagePermissions.requestRecordPermission(ChatMessageFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新输入框过滤的内容长度
     */
    private void updateInputFilters() {
        if (!emojiEnabled) {
            if (longMessageEnabled) {
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
            } else {
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
        } else {
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
    }

    /**
     * 新消息广播接收器，拦截当前设备的微聊推送
     */
    private class PushMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.info("Robin-------------PushMessageReceiver onReceive---------------");
            String remoteString = intent.getStringExtra(NotifyReceiver.NotifyService.getExtraKey());
            if (!TextUtils.isEmpty(remoteString)) {
                Notify notify = (Notify) JsonUtils.fromJson2(remoteString, Notify.class);
                String bodyString = notify.messageList.get(0).body;
                Notify.MessageBody message = (Notify.MessageBody) JsonUtils.fromJson2(bodyString, Notify.MessageBody.class);
                if (message.type == 2 && getDevice().did.equals(message.did)) {
                    LogHelper.info("Robin-------------PushMessageReceiver 拦截推送---------------");
                    abortBroadcast();
                } else {
                    LogHelper.info("Robin-------------PushMessageReceiver 非微聊推送或不是当前设备推送---------------");
                }
            } else {
                LogHelper.info("Robin-------------PushMessageReceiver dataString null---------------");
            }
        }
    }

    /**
     * 发送文字聊天数据。
     */
    private void sendTextMessage() {
        LogHelper.print("Robin ---------发送文本任务----------");
        String text = inputEditText.getText().toString();
        // In emoji mode the text is converted with Emoji.toEmojiTokens before encoding, so the
        // byte count below is taken on the converted form.
        if (emojiEnabled) {
            text = Emoji.toEmojiTokens(text);
        }
        byte[] gbkBytes;
        try {
            // GBK uses one byte for ASCII and two for Chinese characters: 16 Chinese characters
            // give 32 bytes and are rejected with the 30-byte limit, while 30 ASCII letters give
            // exactly 30 and pass.
            gbkBytes = text.getBytes("GBK");

        } catch (UnsupportedEncodingException e) {
            inputEditText.setError(getString(R.string.chat_text_format_error));
            return;
        }
        //GBK字节长度上限
        int maxLength = 30;

        if (longMessageEnabled) {
            maxLength = 300;
        }

        if (TextUtils.isEmpty(text)) {
            showShortToast(R.string.no_empty);
            return;
        }
        /*普通模式下长度限制*/
        else if (!emojiEnabled && gbkBytes.length > maxLength) {
            if (!longMessageEnabled) {
                showShortToast(R.string.chat_msg_too_long);
            } else {
                // For long-message devices the shared "too long" text is adapted by replacing the
                // numbers 15 and 30 inside it with 150 and 300.
                showShortToast(getString(R.string.chat_msg_too_long).replace("15", "150").replace("30", "300"));
            }
            return;
        } else {
            /*表情包模式下长度限制*/
            if (emojiEnabled && inputEditText.getText().toString().length() > 50) {
                showShortToast(R.string.chat_msg_too_long2);
                return;
            }
        }

        LogHelper.print("Robin -------------------发送文本-----------------");
        ChatMessage message = new ChatMessage();
        // The current time in milliseconds doubles as the local message id. Status 3 is the value
        // the resend path also sets while a message is being transferred.
        message.message_id = System.currentTimeMillis();
        message.flag = ChatMessage.FLAG.TEXT;
        message.from = String.valueOf(getApp().getCurrentUser().userId);
        message.to = getDevice().did;
        message.date = DateUtils2.subtractTimeZoneOffset(new Date());
        message.length = 0;
        message.content = text;
        message.status = 3;
        message.flag_ = getMessageFlag();

        // The upload is started before the item is added, so the list shows the message
        // immediately in its in-progress state.
        action.uploadMessage(message);
        messageItems.add(new ChatMessageItem(message, true));
        messageAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        if (messageItems.isEmpty()) {
            getStatusManager().showEmpty();
        } else {
            getStatusManager().showContent();
            messageList.scrollToPosition(messageItems.size() - 1);
        }

        inputEditText.setText("");
        if (messageAdapter.getItemCount() > 0) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * 处理录音异常。
     */
    private void handleRecordError(RecordException error) {
        error.printStackTrace();
        switch (error.errorCode) {
            case 1001:
                showShortToast(R.string.record_time_too_short);
                break;
            case 1002:
                showShortToast(R.string.storage_too_small);
                break;
            case 1003:
                showShortToast(R.string.chat_no_record_permission);
                break;
            default:
                break;
        }
        setRecordingState(false);
    }

    /**
     * 检测光标前的字符串是否为表情包代码，如果是则删除，不是则删除当前字符串
     */
    private void deleteBeforeCursor() {
        int position = inputEditText.getSelectionStart();
        Editable editable = inputEditText.getText();
        if (position > 2) {
            if ("}".equals(editable.subSequence(position - 1, position).toString())) {
                LogHelper.debug("Robin -----开始检索表情包------");
                int intervalCount = 1;
                boolean isReplaced = false;
                // The bound intervalCount < position keeps the probed index, position -
                // intervalCount - 1, at 0 or above.
                while (intervalCount < position) {
                    if ("{".equals(editable.subSequence(position - intervalCount - 1, position - intervalCount).toString())) {
                        LogHelper.debug("Robin 检索到前一个表情包索引“{”，判断当前字符串是否为表情包，并结束检索");
                        String emotionStr = editable.subSequence(position - intervalCount - 1, position).toString();
                        LogHelper.debug("Robin 检索到的字符串 emotionStr = " + emotionStr);
                        if (Emoji.isEmojiCode(emotionStr)) {
                            editable.delete(position - intervalCount - 1, position);
                            isReplaced = true;
                        }
                        break;
                    } else {
                        LogHelper.debug("Robin 未检索到前一个表情包索引“{”，继续检索");
                        intervalCount++;
                        continue;
                    }
                }
                if (!isReplaced) {
                    LogHelper.debug("Robin 检索到的字符串非表情包,删除当前字符串");
                    editable.delete(position - 1, position);
                }
                LogHelper.debug("Robin -----结束检索表情包------");
                return;
            }
            LogHelper.debug("Robin 光标前一个位置非表情包索引“}”,删除当前字符串");
            editable.delete(position - 1, position);
        } else if (position > 0) {
            LogHelper.debug("Robin 光标的位置大于0直接删除");
            editable.delete(position - 1, position);
        }
    }

    /**
     * 点击输入框后要显示键盘，并隐藏功能区。
     */
    private void onInputTouched() {
        if (isEmojiLayoutVisible()) {
            resetEmojiToggle();
            setPanelVisible(true, false);
        } else {
            keyboardHelper.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * 首次聊天时显示使用说明界面。
     */
    private void showFirstTip() {
        if (preferences.getBooleanOr("CHAT_FIRST", true)) {
            tipLayout.setVisibility(View.VISIBLE);
            TextView tvTip = (TextView) tipLayout.findViewById(R.id.tv_tip);
            tipLayout.findViewById(R.id.btn_close).setOnClickListener(this);
            if (emojiEnabled) {
                tvTip.setText(R.string.chat_header_tip2);
            } else {
                if (longMessageEnabled) {
                    tvTip.setText(getContext().getString(R.string.chat_header_tip).replaceFirst("15", "150").replace("30", "300"));
                } else {
                    tvTip.setText(R.string.chat_header_tip);
                }
            }
        }
    }

    /**
     * 获取虚拟按键栏高度
     */
    private int getNavigationBarHeight() {
        try {
            Resources rs = getActivity().getResources();
            int navigationBarHeight = rs.getDimensionPixelSize(rs.getIdentifier("navigation_bar_height", "dimen", "android"));
            LogHelper.info("Navi height:" + navigationBarHeight);
            return navigationBarHeight;
        } catch (Exception e) {
            LogHelper.info("Navi height:0");
            return 0;
        }
    }

    /**
     * 历史消息列表，新消息也会调用此界面进行更新。
     * <p>
     * 监听消息点击事件，点击消息后执行：重传，打开图片，播放语音。
     * 长按消息，会跳出“删除”按钮。
     * </p>
     *
     * @see #showMessages(List, boolean)
     */
    private void initMessageList() {
        // A vertical list using the adapter backed by messageItems. The adapter also receives this
        // fragment as its callback for names, avatars and the playing position.
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new ChatMessageAdapter(getContext(), messageItems, this);
        messageList.setAdapter(messageAdapter);
        // When scrolling stops, the whole list is rebound.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
        messageList.addOnItemTouchListener(new SimpleClickListener() {

            @Override
            public void k(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position < messageItems.size()) {
                    ChatMessage message = messageItems.get(position).message;
                    /*重传*/
                    if (view.getId() == R.id.reload) {
                        LogHelper.print("------重新发送/重新加载--------");
                        // Only status 2 is resent; it is set to 3 and the list redrawn before the
                        // transfer starts. A message whose sender is the device goes to
                        // action.sendMessage and any other message to action.uploadMessage, as the
                        // log lines name them download and upload.
                        if (message.status == 2) {
                            LogHelper.print("-------失败任务---------");
                            // 如果消息传输失败，此处改成正在传输，重新传输并刷新列表
                            message.status = 3;
                            messageAdapter.notifyDataSetChanged();
                            if (getDevice().did.equals(message.from)) {
                                LogHelper.print("-----------添加下载任务---------");
                                action.sendMessage(message);
                            } else {
                                LogHelper.print("-----------添加上传任务---------");
                                action.uploadMessage(message);
                            }
                        }
                    }
                    /*打开*/
                    else if (view.getId() == R.id.container) {
                        ChatMessage.FLAG flag = message.flag;
                        /*显示图片*/
                        if (flag == ChatMessage.FLAG.PICTURE) {
                            PictureDetailFragment.getInstance(message).show(getFragmentManager(), "DETAIL");
                        }
                        /*播放语音。*/
                        else if (flag == ChatMessage.FLAG.VOICE) {
                            // Tapping the row that is already playing stops playback and clears
                            // playingPosition.
                            if (playingPosition == position) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                }
                                playingPosition = -1;
                                messageAdapter.notifyDataSetChanged();

                            } else {
                                // Any other playing row is stopped first, so only one voice plays
                                // at a time.
                                if (playingPosition != -1) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                    }
                                    playingPosition = -1;
                                }
                                if (!TextUtils.isEmpty(message.content) && new File(message.content).exists()) {
                                    playingPosition = position;
                                    // An unread voice goes through playVoice, which marks it read
                                    // and continues with later unread voices. A read voice plays
                                    // alone and clears playingPosition when it completes.
                                    if (message.isUnRead == 1) {
                                        playVoice(playingPosition, message);
                                    } else {
                                        if (mediaPlayer == null) {
                                            mediaPlayer = new MediaPlayer();
                                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        }
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                playingPosition = -1;
                                                messageAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                        try {
                                            mediaPlayer.setDataSource(message.content);
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    // prepareAsync finishes later. Starting only when
                                                    // the prepared player is still the field's player
                                                    // avoids starting a player that has since been
                                                    // replaced.
                                                    if (mp == mediaPlayer) {
                                                        mp.start();
                                                    }
                                                }
                                            });
                                            mediaPlayer.prepareAsync();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        playingPosition = position;
                                    }
                                }
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void l(BaseQuickAdapter adapter, final View view, final int position) {
                final Context context = getContext();
                final PopupWindow popWind = new PopupWindow(context);
                popWind.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popWind.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popWind.setOutsideTouchable(true);
                popWind.setBackgroundDrawable(new ColorDrawable(0));
                LayoutInflater inflater = LayoutInflater.from(context);
                View contentView = inflater.inflate(R.layout.device_view_delete, null);
                // The content is measured before it is shown so that getMeasuredWidth and
                // getMeasuredHeight are available for the position calculation below.
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); //先测量再读取宽高
                popWind.setContentView(contentView);
                contentView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position was captured at long-press time, so it is checked again
                        // against the list's current size before removing.
                        if (position >= 0 && position < messageItems.size()) {
                            LogHelper.print("----------删除操作---------position = " + position);
                            // A ChatPacket for the message is posted before the item leaves the
                            // list, so listeners get the message itself. The row is then dropped
                            // with notifyItemRemoved, and the empty state is shown if nothing
                            // remains.
                            EventBus.getInstance().post(ChatPacket.ofMessage(messageItems.get(position).message));
                            messageItems.remove(position);
                            messageAdapter.notifyItemRemoved(position);
                            popWind.dismiss();
                            if (messageItems.isEmpty()) {
                                getStatusManager().showEmpty();
                            }
                        }
                    }
                });
                popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        messageList.requestDisallowInterceptTouchEvent(false);
                    }
                });
                // Keeps the list from intercepting touches while the popup is open; the dismiss
                // listener above gives that back.
                messageList.requestDisallowInterceptTouchEvent(true);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                popWind.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - contentView.getMeasuredWidth() / 2, location[1] - contentView.getMeasuredHeight());
            }

            @Override
            public void m(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void n(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    /**
     * 初始化按钮状态，{@link #inputEditText}的监听也要此进行。
     */
    private void checkUIState() {
        sendButton.setVisibility(View.VISIBLE);
        pickPictureButton.setVisibility(View.GONE);
        emojiToggle.setVisibility(View.GONE);
        emojiLayout.setVisibility(View.GONE);

        //初始化时对输入框进行文本监听，如果G75根据有无输入内容显示拍照按钮或发送按钮
        inputEditText.addTextChangedListener(textWatcher);
        if (DeviceModelRules.isG75Product(getDevice().model)) {
            sendButton.setVisibility(View.GONE);
            pickPictureButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            pickPictureButton.setVisibility(View.GONE);
        }

        if (DeviceStatusUtils.isBqOne(getDevice())) {
            emojiEnabled = true;
            emojiToggle.setVisibility(View.VISIBLE);
            inputEditText.setHint(R.string.chat_edit_hint2);
        } else {
            emojiToggle.setVisibility(View.GONE);
            emojiEnabled = false;

            if (DeviceStatusUtils.isBqTwo(getDevice())) {
                longMessageEnabled = true;
                inputEditText.setHint(R.string.edit_text_pb);
            } else {
                longMessageEnabled = false;
                inputEditText.setHint(R.string.chat_edit_hint);
            }
        }
    }

    /**
     * 初始化表情包列表
     */
    private void initEmojiList() {
        final List<Emoji> emotions = new ArrayList<>(Emoji.getEmojiList(getContext()));
        emojiList.setLayoutManager(new GridLayoutManager(getContext(), 7));
        final BaseQuickAdapter<Emoji, BaseViewHolder> adapter = new BaseQuickAdapter<Emoji, BaseViewHolder>(R.layout.chat_item_emoji, emotions) {
            @Override
            protected void m(BaseViewHolder holder, Emoji item) {
                holder.c(R.id.iv_emoji)
                        .q(R.id.iv_emoji, item.resId);
            }
        };
        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                /*添加emoji表情包代码到输入框中*/
                if (view.getId() == R.id.iv_emoji) {
                    if (position >= 0 && position < emotions.size()) {
                        int index = inputEditText.getSelectionStart();
                        Editable editable = inputEditText.getText();
                        editable.insert(index, emotions.get(position).label);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        emojiList.setAdapter(adapter);
    }

    @Override
    public ChatMessagePresenterContract getAction() {
        return new ChatMessagePresenter(this);
    }

    /**
     * 订阅聊天数据的更新。
     */
    private void subscribeMessageUpdates() {
        action.registerSubscription("update", EventBus.getInstance().ofType(ChatPacket.class).map(new Func1<ChatPacket, ChatPacket>() {
            @Override
            public ChatPacket call(ChatPacket chatPacket) {
                if (chatPacket != null && (chatPacket.type == 1 || chatPacket.type == 6) && chatPacket.message != null) {
                    LogHelper.print("--------ChatMessage更新了-------" + chatPacket.message);
                    //此处增量拉取微聊信息
                    if (chatPacket.type == 6) {
                        // The list is scanned from the newest item back. With items [watch A, self
                        // B, self C] the scan skips C and B and requests messages after A. If
                        // every item is the user's own, including an empty list, the request uses
                        // null.
                        int index = messageItems.size() - 1;
                        boolean hasRequestData = false;
                        while (index > -1) {
                            ChatMessage selfLastedMessage = messageItems.get(index).message;
                            /*获取最后一条手表上传的微聊，拉取最后一条后的数据*/
                            if (!getSelfId().equals(selfLastedMessage.from)) {
                                LogHelper.debug("Robin 查询时间date = " + DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", selfLastedMessage.date));
                                action.loadMessagesAfter(getDevice(), selfLastedMessage);
                                hasRequestData = true;
                                break;
                            }
                            index--;
                        }
                        /*如果数据都是手机自己添加的，则在此进行全量拉取*/
                        if (!hasRequestData) {
                            LogHelper.debug("Robin 查询时间date = null");
                            action.loadMessagesAfter(getDevice(), null);
                        }
                    }
                }
                return chatPacket;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<ChatPacket>() {
            @Override
            public void onNext(ChatPacket chatPacket) {
                super.onNext(chatPacket);
                LogHelper.print("---------更新数据源--------");
                messageAdapter.notifyDataSetChanged();
                if (messageItems.isEmpty()) {
                    getStatusManager().showEmpty();
                } else {
                    getStatusManager().showContent();
                    if (chatPacket.type == 6) {
                        //如果收到新消息，就滚动到底部
                        messageList.scrollToPosition(messageItems.size() - 1);
                    }
                }
            }
        }));
    }

    /**
     * 切换右上方按钮样式，并切换标题栏文字。
     */
    private void initRightAction(View titleBar) {
        ImageView iv_right = (ImageView) titleBar.findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.VISIBLE);
        if (messageFlag == 1) {
            iv_right.setImageResource(R.drawable.ic_family_member);
            if (titleView != null) {
                int familyMemberCount = new FamilyMemberDao().countByUserAndDid(getApp().getCurrentUser().userId, getDevice().did);
                titleView.setText(getString(R.string.chat_family, getDevice().nickname, familyMemberCount));
            }
        } else if (messageFlag == 0) {
            iv_right.setImageResource(R.drawable.icon_more);
            if (titleView != null) {
                titleView.setText(getDevice().nickname);
            }
        }
    }

    @Override
    public void showFamilyMemberCount(int size) {
        if (titleView != null && messageFlag == 1) {
            titleView.setText(getString(R.string.chat_family, getDevice().nickname, size));
        }
    }

    /**
     * Measures with no size limit so the measured height can size the clear-history popup.
     */
    private void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public void onShown(View contentView, int viewId, int width) {
        if (viewId == R.layout.layout_clear_chat) {
            contentView.findViewById(R.id.tv_msg).setOnClickListener(this);
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        }
    }

    /**
     * 触摸录音按钮时，要进行录音相关操作：
     * <p>
     * ACTION_DOWN：触摸进入，录音按钮选择状态设置为true，并设置标志位，用于判断录音是否为取消状态。
     * <p>
     * ACTION_UP/ACTION_CANCEL：触摸放开，停止录音，还原正常状态。
     * <p>
     * ACTION_MOVE:录音按钮移动，根据位置设置录音是否取消的标志位。
     */
    private void handleRecordTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Pressing down records the button position, clears any old cancel flag and starts
                // recording through setRecordingState. Releasing or cancelling the touch stops the
                // recorder, and its result returns in onRecordFinished or onRecordFailed.
                recordButton.getLocationInWindow(recordLocation);
                voiceRecorder.setCancelled(false);
                setRecordingState(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                try {
                    voiceRecorder.stop();
                } catch (RecordException e) {
                    handleRecordError(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                recordButton.getLocationInWindow(recordLocation);
                float bottom = Math.abs(event.getRawY() - recordLocation[1]);
                if (bottom >= ScreenUtils.dpToPx(getContext(), 150) && !voiceRecorder.isCancelled()) {
                    voiceRecorder.setCancelled(true);
                } else if (bottom < ScreenUtils.dpToPx(getContext(), 150) && voiceRecorder.isCancelled()) {
                    voiceRecorder.setCancelled(false);
                }
                break;
        }
    }

    /**
     * 留出虚拟键盘所占高度
     */
    private void setBottomMargin(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        // Setting the same margin again would request another layout, whose global layout pass
        // comes back here: an endless relayout.
        if (layoutParams.bottomMargin == margin) {
            return;
        }
        layoutParams.bottomMargin = margin;
        bottomBar.setLayoutParams(layoutParams);
    }

    @Override
    public User getSelfUser() {
        return getApp().getCurrentUser();
    }

    @Override
    public Device getDevice() {
        if (device == null) {
            device = getApp().getCurrentDevice();
        }
        return device;
    }

    @Override
    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    @Override
    public void showDeviceInfo(List<UserDeviceInfo> infos) {
        familyDevices.clear();
        if (infos != null) {
            for (UserDeviceInfo info : infos) {
                familyDevices.put(info.user_id, info);
            }
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        subscribeMessageUpdates();
        action.loadMessagesBefore(getDevice(), messageItems.size() > 0 ? messageItems.get(0).message : null, (byte) 40);
        action.loadDeviceInfo(getDevice());
    }

    @Override
    public void dispatchVisible() {
        super.dispatchVisible();

        action.loadFamilyMemberCount(getApp().getCurrentUser().userId, getDevice().did);
        // The family member count fetch, polling, permission probe and receiver registration run
        // each time the screen becomes visible.
        action.startPollingNewMessages(getDevice());
        checkRecordPermission();
        if (AppUtils.isAndroidOreoOrLater()){
            getActivity().registerReceiver(pushReceiver, intentFilter, AppUtils.getDefaultType());
        } else {
            getActivity().registerReceiver(pushReceiver, intentFilter);
        }
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.layout_empty_chat;
    }

    @Override
    public void showMessages(List<ChatMessage> messages, boolean hasRemoteItems) {
        boolean isEmpty = messageItems.isEmpty();
        if (messages != null && !messages.isEmpty()) {
            User user = getApp().getCurrentUser();
            for (ChatMessage message : messages) {
                if (message != null) {
                    ChatMessageItem item = new ChatMessageItem(message, message.from.equals(String.valueOf(user.userId)));
                    messageItems.add(0, item);
                }
            }
            Collections.sort(messageItems, new Comparator<ChatMessageItem>() {
                @Override
                public int compare(ChatMessageItem lhs, ChatMessageItem rhs) {
                    return Long.compare(lhs.message.date.getTime(), rhs.message.date.getTime());
                }
            });
        }
        LogHelper.info("微聊消息列表数量：" + messageItems.size());
        messageAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        if (messageItems.isEmpty()) {
            getStatusManager().showEmpty();
        } else {
            getStatusManager().showContent();
        }
        // Scrolls to the newest item on the first non-empty load, or when the presenter reports
        // remote items. Loading older pages with pull-to-refresh keeps the scroll position.
        if (!messageItems.isEmpty() && (isEmpty || hasRemoteItems)) {
            messageList.scrollToPosition(messageItems.size() - 1);
        }
    }

    @Override
    public int getMessageFlag() {
        return messageFlag;
    }

    public ChatMessageFragment setMessageFlag(int messageFlag) {
        this.messageFlag = messageFlag;
        return this;
    }

    @Override
    public String getSelfName() {
        return getDevice().role;
    }

    @Override
    public String getPeerName(ChatMessage message) {
        if (getMessageFlag() == 0) {
            if (TextUtils.isEmpty(message.from)) {
                return getDevice().nickname;
            } else {
                Device device = getApp().getDeviceByDid(message.from);
                if (device != null) {
                    return device.nickname;
                }
            }
        } else {
            if (message.user_id > 0) {
                UserDeviceInfo info = familyDevices.get(message.user_id);
                if (info != null) {
                    return info.rolename;
                }
            } else {
                return getDevice().nickname;
            }
        }
        return null;
    }

    @Override
    public String getPeerAvatar(ChatMessage message) {
        if (getMessageFlag() == 0) {
            if (babyInfo != null) {
                if (!TextUtils.isEmpty(babyInfo.local) && ("not_in_server".equals(babyInfo.local) || new File(babyInfo.local).exists())) {
                    return babyInfo.local;
                } else if (babyInfo.path != null) {
                    return ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), babyInfo.getDid(), babyInfo.path);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            long userId = message.user_id;
            if (userId > 0) {
                UserDeviceInfo info = familyDevices.get(userId);
                if (info != null) {
                    if (!TextUtils.isEmpty(info.local) && ("not_in_server".equals(info.local) || new File(info.local).exists())) {
                        return info.local;
                    } else if (info.path != null) {
                        return ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), getApp().getCurrentDevice().did, info.path);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else if (babyInfo != null) {
                if (!TextUtils.isEmpty(babyInfo.local) && ("not_in_server".equals(babyInfo.local) || new File(babyInfo.local).exists())) {
                    return babyInfo.local;
                } else if (babyInfo.path != null) {
                    return ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), babyInfo.getDid(), babyInfo.path);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public String getSelfId() {
        return String.valueOf(getApp().getCurrentUser().userId);
    }

    @Override
    public String getPeerAvatarKey(ChatMessage message) {
        if (getMessageFlag() == 0) {
            return babyInfo != null ? babyInfo.getBabyInfoId() + (babyInfo.upload_time != null ? babyInfo.upload_time : "") : null;
        } else {
            long userId = message.user_id;
            if (userId > 0) {
                UserDeviceInfo info = familyDevices.get(userId);
                return info != null ? info.user_id + (info.upload_time != null ? info.upload_time : "") : null;
            } else {
                return babyInfo != null ? babyInfo.getBabyInfoId() + (babyInfo.upload_time != null ? babyInfo.upload_time : "") : null;
            }
        }
    }

    @OnPermissionDenied("android.permission.RECORD_AUDIO")
    void onRecordPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @NeedsPermission("android.permission.RECORD_AUDIO")
    public void startRecording(String fileName) {
        try {
            voiceRecorder.start(new File(fileName), true);
        } catch (RecordException e) {
            handleRecordError(e);
        }
    }

    @Override
    public int getPlayingPosition() {
        return playingPosition;
    }

    @Override
    public void onDataChanged() {
        messageItems.clear();
        action.loadMessagesBefore(getDevice(), null, (byte) 40);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        action.stopPollingNewMessages();
        if (voiceRecorder != null && voiceRecorder.isRecording()) {
            try {
                voiceRecorder.setCancelled(true);
                voiceRecorder.stop();
            } catch (RecordException e) {
                handleRecordError(e);
            }
        }
        if (pushReceiver != null) {
            getActivity().unregisterReceiver(pushReceiver);
        }
    }

    @Override
    public void onRetry() {
        action.loadMessagesBefore(getDevice(), null, (byte) 40);
    }

    /**
     * 设置录音按钮状态，并调用录制接口：
     * <p>
     * state:true 开始录音
     * <p>
     * state:false 复位，关闭录音提示
     */
    private void setRecordingState(boolean state) {
        boolean oldState = recordButton.isSelected();
        recordButton.setSelected(state);
        if (state) {
            recordButton.getParent().requestDisallowInterceptTouchEvent(true);
            String fileName = StorageUtils.getAppDirectory(getContext(), "MESSAGE_DIR_KEY") + System.currentTimeMillis();
            if (!oldState) {
                ChatMessagePermissions.recordAudioWithPermission(this, fileName);
            }
        } else {
            recordButton.getParent().requestDisallowInterceptTouchEvent(false);
            voiceRecorder.dismissPopup();
        }
    }

    @OnShowRationale("android.permission.RECORD_AUDIO")
    void onRecordPermissionRationale(final PermissionRequest request) {
        new AlertDialog.Builder(getContext()).setMessage(R.string.permission_record_audio).setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton(com.jph.takephoto.R.string.permission_denied, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).show();
    }

    /**
     * 显示更多聊天选项
     */
    private void showClearChatPopup() {
        // Only one clear-history popup exists at a time; a second call while it is showing does
        // nothing.
        if (clearPopup != null && clearPopup.isShowing()) {
            return;
        }

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_clear_chat, null);
        measureView(layout);
        clearPopup = new CommonPopup.Builder(getActivity())
                .setTitle(getDevice().nickname)
                .setContentLayout(R.layout.layout_clear_chat)
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, layout.getMeasuredHeight())
                .setBackgroundAlpha(0.5f)
                .setAnimationStyle(R.style.DialogAnimation)
                .setOnShowListener(this).build();
        clearPopup.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 点击清空聊天记录按钮之后显示确定对话框。
     */
    private void showClearRecordDialog() {
        // Only the confirm action clears the history. When the presenter finishes, onClearFinished
        // empties the list and reloads it.
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.chat_sure_delete_all_record), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*清空聊天记录*/
                action.clearChatRecords(getApp().getCurrentUser().userId, getDevice().did);
            }
        });
        dialog.setTitle(getString(R.string.chat_clear_record));
        dialog.setEnsureText(R.string.ok3);
        dialog.setCancelVisible(true);
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void onClearFinished() {
        messageItems.clear();
        action.loadMessagesBefore(getDevice(), null, (byte) 40);
    }

    @Override
    public void onRefresh() {
        action.loadMessagesBefore(getDevice(), messageItems.size() > 0 ? messageItems.get(0).message : null, (byte) 40);
    }

    @Override
    public StatusListener getStatusListener() {
        return this;
    }

    @Override
    public RetryListener getStatusAction() {
        return this;
    }

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }

    public boolean isEmojiLayoutVisible() {
        return emojiLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示表情包
     */
    public void showEmojiPanel() {
        keyboardHelper.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        keyboardHelper.hideKeyboard(getActivity().getCurrentFocus());
        keyboardHelper.setPanelShowing(true);
        emojiLayout.post(showEmojiRunnable);
    }

    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
            emojiLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_pop_enter));
        }
    };

    /**
     * 隐藏表情包面板，按需复位表情包按钮并切换键盘
     */
    @Override
    public void setPanelVisible(boolean showKeyboard, boolean resetEmojiToggle) {
        if (emojiLayout.getVisibility() != View.GONE) {
            emojiLayout.removeCallbacks(showEmojiRunnable);
            emojiLayout.setVisibility(View.GONE);
            keyboardHelper.setPanelShowing(false);
            keyboardHelper.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (resetEmojiToggle) {
            resetEmojiToggle();
        }
        if (showKeyboard) {
            keyboardHelper.toggleKeyboard(getActivity());
        }
    }

    private void resetEmojiToggle() {
        // Raises ignoreEmojiToggle around setChecked so that onEmojiToggled does not run its panel
        // and keyboard steps.
        ignoreEmojiToggle = true;
        emojiToggle.setChecked(false);
        ignoreEmojiToggle = false;
    }

    /**
     * 键盘弹出时，按被遮挡的高度抬高底部输入栏
     */
    private void checkKeyboardLayout() {
        Rect rect = new Rect();
        if (rootView == null) {
            rootView = inputEditText.getRootView();
        }
        rootView.getWindowVisibleDisplayFrame(rect);
        int rootInvisibleHeight = rootView.getRootView().getHeight() - rect.bottom;
        if (rootInvisibleHeight > 200) {
            int[] location = new int[2];
            bottomBar.getLocationInWindow(location);
            int scrollHeight = location[1] + bottomBar.getHeight() - rect.bottom;
            LogHelper.info("scrollHeight:" + scrollHeight + ",rootInvisibleHeight:" + rootInvisibleHeight);
            if (scrollHeight > 0 && scrollHeight != rootInvisibleHeight && (scrollHeight + navigationBarHeight) != rootInvisibleHeight) {
                if (!layoutAdjusted) {
                    layoutAdjusted = true;
                    setBottomMargin(scrollHeight);
                }
            }
        } else {
            // While the keyboard is down, the margin is reset to 0 on a global layout pass.
            layoutAdjusted = false;
            setBottomMargin(0);
        }
    }

    /**
     * 切换表情包面板，如果键盘是显示状态则将其隐藏。
     * ＊使用{@link #ignoreEmojiToggle}来屏蔽类型切换时触发的事件
     */
    private void onEmojiToggled(boolean state) {
        if (!ignoreEmojiToggle) {
            if (state) {
                showEmojiPanel();
            } else {
                setPanelVisible(true, false);
            }
            inputEditText.setCursorVisible(true);
            inputEditText.requestFocus();
            ignoreTypeToggle = true;
            typeToggle.setChecked(false);
            ignoreTypeToggle = false;
        }
    }

    /**
     * 切换聊天按钮状态
     * <p>同时保存最后选中的聊天类型</p>
     *
     * @param state 要设置的按钮状态
     */
    private void onTypeToggled(boolean state) {
        textTypeLayout.setVisibility(!state ? View.VISIBLE : View.GONE);
        voiceTypeLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        preferences.putBoolean2("chat_type", state);
        if (!ignoreTypeToggle) {
            if (state) {
                keyboardHelper.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                keyboardHelper.hideKeyboard(typeToggle);
                if (isEmojiLayoutVisible()) {
                    emojiLayout.setVisibility(View.GONE);
                    keyboardHelper.setPanelShowing(false);
                }
            } else {
                inputEditText.requestFocus();
                keyboardHelper.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                keyboardHelper.toggleKeyboard(getActivity());
            }
            resetEmojiToggle();
        }
    }

    /**
     * 设置录音权限的提示对话框
     */
    private void showRecordPermissionExplanation() {
        // A one-button notice shown when RECORD_AUDIO was denied with "never ask again".
        LogHelper.info("----------展示录音权限提示------------");
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.permission_record_audio));
        dialog.setCancelVisible(false);
        dialog.setTitle(getString(R.string.permission_record_audio_title));
        dialog.setEnsureText(R.string.i_know);
        dialog.setEnsureTextColor(R.color.libColorPrimary);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 播放音频消息
     * <p>
     * 播放前设置未读消息变为已读；
     * <p>
     * 其次，判断音频文件是否存在，添加异步监听器，异步开始播放音频；
     * <p>
     * 如果文件不存在，播放下一个语音消息。
     */
    private void playVoice(final int position, final ChatMessage message) {
        // Marks the message read in memory and posts ChatPacket type 7 with it. When playback
        // completes, the completion listener advances to the next unread voice, so unread voices
        // play in a chain.
        message.isUnRead = 0;
        EventBus.getInstance().post(new ChatPacket((byte) 7, message));
        if (!TextUtils.isEmpty(message.content) && new File(message.content).exists()) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // playingPosition is advanced before playNextVoice, which then scans forward
                    // from there for the next unread voice.
                    if (playingPosition < messageItems.size() - 1) {
                        messageAdapter.notifyDataSetChanged();
                        playingPosition++;
                        playNextVoice(playingPosition);
                    } else {
                        playingPosition = -1;
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            });
            mediaPlayer.stop();
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(message.content);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp == mediaPlayer) {
                            mp.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A missing or empty file skips straight to the next position, in the same way as a
            // completed playback.
            LogHelper.info("录音文件不存在，播放下一个");
            if (playingPosition < messageItems.size() - 1) {
                messageAdapter.notifyDataSetChanged();
                playingPosition++;
                playNextVoice(playingPosition);
            } else {
                playingPosition = -1;
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Plays the first unread voice message at or after position and scrolls to it. If the scan
     * reaches the last item without one, playback ends with playingPosition -1. A start position
     * at or past the end runs no iteration and leaves playingPosition unchanged.
     */
    private void playNextVoice(int position) {
        int size = messageItems.size();
        for (int i = position; i < size; i++) {
            ChatMessage message = messageItems.get(i).message;
            if (message != null && message.flag == ChatMessage.FLAG.VOICE && message.isUnRead == 1) {
                playingPosition = i;
                playVoice(playingPosition, message);
                messageList.scrollToPosition(playingPosition);
                break;
            } else {
                if (i == size - 1) {
                    playingPosition = -1;
                    messageAdapter.notifyDataSetChanged();
                    LogHelper.info("播放结束");
                }
            }
        }
    }

    @Override
    public void onViewShown(View view, int viewType) {
        // Only view type 5 gets the tip text with the device nickname filled in.
        if (viewType == 5) {
            String tip = StringHelper.getStringSafe(getContext(), R.string.chat_empty_tip1, getDevice().nickname);
            ((TextView) view.findViewById(R.id.tv_tip1)).setText(tip);
        }
    }

    @Override
    public void onViewHidden(View view, int viewType) {

    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }

    @Override
    public void onKeyboardHidden() {
        keyboardHelper.setKeyboardShowing(false);
    }

    @Override
    public void onKeyboardSizeChanged() {
        keyboardHelper.setKeyboardShowing(true);
    }

    /**
     * 录音权限检测用的试录音
     *
     * @param fileName
     * @see #checkRecordPermission()
     */
    public void startRecordingForCheck(String fileName) {
        try {
            voiceRecorder.start(new File(fileName), false);
        } catch (RecordException e) {
            handleRecordError(e);
        }
    }

    /**
     * 检测app录音权限，开启录音500毫秒后停止录音并删除文件
     *
     * @see #startRecordingForCheck(String)
     */
    private void checkRecordPermission() {
        boolean checked = preferences.getBooleanOr("check_record_permission", false);
        if (!checked) {
            final String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aqsh";
            startRecordingForCheck(fileName);
            preferences.putBoolean2("check_record_permission", true);
            action.registerSubscription("checkPermissions", Observable.timer(500, TimeUnit.MILLISECONDS).map(new Func1<Long, Object>() {
                @Override
                public Object call(Long aLong) {
                    File file = new File(fileName);
                    if (file.exists() && file.delete()) {
                        LogHelper.debug("---删除文件成功---");
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Object>() {
                @Override
                public void onNext(Object o) {
                    super.onNext(o);
                    try {
                        voiceRecorder.stop();
                    } catch (RecordException e) {
                        e.printStackTrace();
                    }
                }
            }));
        }
    }

    /**
     * 音频录制回调
     * <p>
     * 录制完毕后需要判断音频文件是否小于500字节，不满足最小录制时间。
     * <p>
     * 如果满足条件，向手表发送音频文件。
     */
    @Override
    public void onRecordFinished(File file) {
        // The button is reset first. A file under 500 bytes is reported as too short and queued
        // for deletion at exit, and no message is created.
        setRecordingState(false);
        if (file.length() < 500) {
            LogHelper.info("-----------录音文件太小-----------");
            showShortToast(R.string.record_time_too_short);
            file.deleteOnExit();
            return;
        }
        ChatMessage message = new ChatMessage();
        message.status = 2;
        message.date = DateUtils2.subtractTimeZoneOffset(new Date());
        message.from = String.valueOf(getApp().getCurrentUser().userId);
        message.to = getDevice().did;
        message.flag = ChatMessage.FLAG.VOICE;
        // MediaPlayer.create reads the duration and is released at once. If it returns null the
        // length stays 0.
        MediaPlayer durationPlayer = MediaPlayer.create(getContext(), Uri.fromFile(file));
        message.length = durationPlayer != null ? durationPlayer.getDuration() : 0;
        if (durationPlayer != null) {
            durationPlayer.release();
        }
        message.message_id = 0;
        message.type = 2;
        message.message_id = System.currentTimeMillis();
        message.content = file.getAbsolutePath();
        message.flag_ = getMessageFlag();
        LogHelper.print("-------------准备上传录音--------------");
        action.uploadMessage(message);
        LogHelper.print("------------------添加ChatMessage到数据列表-----------------");
        messageItems.add(new ChatMessageItem(message, true));
        messageAdapter.notifyDataSetChanged();
        if (messageAdapter.getItemCount() > 0) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onRecordFailed() {
        LogHelper.print("--------------录音失败--------------");
        setRecordingState(false);
    }

    /**
     * 录音权限被选择不再询问时，弹窗提示手机未获取录音权限
     */
    @OnNeverAskAgain("android.permission.RECORD_AUDIO")
    void onRecordPermissionNeverAskAgain() {
        showRecordPermissionExplanation();
    }

    /**
     * 录音权限检查
     */
    @NeedsPermission("android.permission.RECORD_AUDIO")
    public void onRecordPermissionGranted() {
        LogHelper.info("--------------确认录音权限----------------");
    }

    @Override
    public boolean isChatReady() {
        if (isEmojiLayoutVisible()) {
            setPanelVisible(false, false);
            resetEmojiToggle();
            return true;
        }
        return false;
    }

    /**
     * Compression settings for picked images. The 132 pixel limit matches the 132 by 132 crop
     * output below, and raw files are kept.
     */
    protected void configureCompress(TakePhoto takePhoto) {
        CompressConfig config=new CompressConfig.Builder()
                .setMaxSize(20480)
                .setMaxPixel(132)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config,true);
    }

    protected void configureTakePhotoOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }


    protected CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(132).setOutputY(132);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * Created once and bound through TakePhotoInvocationHandler, which passes calls to invoke
     * below for permission checks.
     */
    public TakePhoto getTakePhoto(){
        if (takePhoto==null){
            takePhoto= (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this,this));
        }
        return takePhoto;
    }
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam=invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        if (result != null) {
            ArrayList<TImage> list= result.getImages();
            if (list != null && !list.isEmpty()) {
                for (TImage tImage : list) {
                    ChatMessage message = new ChatMessage();
                    message.message_id = System.currentTimeMillis();
                    message.content = tImage.getCompressPath();
                    message.date = DateUtils2.subtractTimeZoneOffset(new Date());
                    message.flag = ChatMessage.FLAG.PICTURE;
                    message.status = 3;
                    message.from = String.valueOf(getApp().getCurrentUser().userId);
                    message.to = getDevice().did;
                    message.type = 2;
                    message.flag_ = getMessageFlag();
                    messageItems.add(new ChatMessageItem(message, true));
                    action.uploadMessage(message);
                }
                messageAdapter.notifyDataSetChanged();

                if (!messageItems.isEmpty()) {
                    getStatusManager().showContent();
                    messageList.scrollToPosition(messageItems.size() - 1);
                }
            }
        }
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChatMessagePermissions.onRequestPermissionsResult(
                this, requestCode, grantResults);
        // The same permission result is passed both to ChatMessagePermissions for RECORD_AUDIO
        // and to TakePhoto's manager.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.chat_cb_emoji) {
            onEmojiToggled(isChecked);
        } else if (id == R.id.chat_cb_type) {
            onTypeToggled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_right) {
            // The title action opens the family group screen in family mode and the clear-history
            // popup in device mode.
            if (messageFlag == 1 && getDevice() != null) {
                addFragment(R.id.container, FamilyGroupFragment.newInstance(getDevice(), this));
            } else if (messageFlag == 0) {
                showClearChatPopup();
            }

        }
        /*取消清空聊天记录*/
        else if (id == R.id.tv_cancel) {
            if (clearPopup != null && clearPopup.isShowing()) {
                clearPopup.dismiss();
            }

        }
        /*清空聊天记录*/
        else if (id == R.id.tv_msg) {
            if (clearPopup != null && clearPopup.isShowing()) {
                clearPopup.dismiss();
            }
            showClearRecordDialog();

        }
        /*发送文字*/
        else if (id == R.id.chat_btn_send) {
            sendTextMessage();

        }
        /*选择图片*/
        else if (id == R.id.chat_btn_pick_picture) {

            // The picture is stored at "<message dir>/<did>/<millis>.jpg". Missing parent folders
            // are created before TakePhoto is given the file's Uri for the documents picker with
            // cropping.
            if (inputEditText.isFocused()) {
                inputEditText.clearFocus();
            }
            String filename = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s", StorageUtils.getAppDirectory(getContext(), "MESSAGE_DIR_KEY"), getDevice().did, System.currentTimeMillis(), ".jpg");
            File file = new File(filename);
            if (!file.getParentFile().exists()) {
                if (file.getParentFile().mkdirs()) {
                    LogHelper.print("-----------文件夹创建成功------------");
                }
            }
            Uri imageUri = Uri.fromFile(file);
            configureCompress(getTakePhoto());
            configureTakePhotoOptions(getTakePhoto());
            getTakePhoto().onPickFromDocumentsWithCrop(imageUri, buildCropOptions());

        }
        /*关闭提示图*/
        else if (id == R.id.btn_close) {
            tipLayout.setVisibility(View.GONE);
            preferences.putBoolean2("CHAT_FIRST", false);

        }
        /*删除*/
        else if (id == R.id.iv_delete_emoji) {
            deleteBeforeCursor();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch on the field returns false so the EditText still handles it. Touch on the record
        // button is consumed so the button sees the full down, move and up sequence.
        if (v.getId() == R.id.chat_et_content) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onInputTouched();
            }
        } else if (v.getId() == R.id.chat_btn_record) {
            handleRecordTouch(event);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            inputFocused = true;
        }
    }

    @Override
    public void onGlobalLayout() {
        checkKeyboardLayout();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        /*表情包模式下，删除键抬起时按表情包代码删除*/
        if (emojiEnabled && keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                LogHelper.debug("Robin 点击了删除键，并且为ACTION_UP事件");
                deleteBeforeCursor();
            }
            return true;
        }
        return false;
    }

    /**
     * 设置监听器，监听聊天消息输入框内容，如果是G75根据有无输入内容显示拍照按钮或发送按钮
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            //检测输入的文本是否特殊字符串
            if (count - before >= 2 && StringHelper.hasInvalidChars(s.subSequence(start + before, start + count).toString())) {
                showShortToast(R.string.input_limit_toast);
                inputEditText.setText(s.subSequence(0, start + before));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (DeviceModelRules.isG75Product(getDevice().model)) {
                if (s.length() > 0) {
                    pickPictureButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    pickPictureButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        }
    };
}
