/*
 * Builds one row per conversation from the app's device list. Each row's latest message is read
 * from the local ChatMessageDao on an io thread, and the result is swapped into contacts on the
 * main thread. The list is reloaded on every dispatchVisible, and a tapped row opens the matching
 * ChatMessageFragment on top of this one inside R.id.container. contacts is the adapter's own
 * list, so rows change only by clearing and refilling it, followed by notifyDataSetChanged.
 */
package com.lanlerio.aqsh.ui.fun.chat.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.data.dao.ChatMessageDao;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseStatusFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.ChatMessageFragment;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.emoji.Emoji;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Conversation picker that ChatActivity shows when there are several devices, or one isWlOne
 * device. Each device has its family group conversation (message flag 1); an isWlOne device also
 * has the single chat with the watch (flag 0). A row shows the last stored message of its
 * conversation and opens ChatMessageFragment for that device and flag.
 */
public class ChatContactsFragment extends BaseStatusFragment<PageLifecycle> {

    /**
     * Shared with the adapter as its data, replaced in place by loadContacts and indexed by
     * position when a row is tapped.
     */
    private final List<ChatContact> contacts = new ArrayList<>();
    private BaseQuickAdapter<ChatContact, BaseViewHolder> adapter;

    /**
     * One conversation: a device, the message flag of the conversation and its latest message,
     * null when nothing is stored yet.
     */
    static class ChatContact {
        Device device;
        int messageFlag;
        ChatMessage latestMessage;

        ChatContact(Device device, int messageFlag) {
            this.device = device;
            this.messageFlag = messageFlag;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_chat_contacts;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.wechat);
    }

    @Override
    protected void initTitleBar(View view) {
        // The list and its adapter are set up here; the result handler in loadContacts calls
        // adapter, so this must have run before the first result is delivered.
        super.initTitleBar(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<ChatContact, BaseViewHolder>(R.layout.item_chat_contacts, contacts) {
            @Override
            protected void convert(BaseViewHolder helper, ChatContact item) {
                bindContact(helper, item);
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        adapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // position indexes contacts directly, which matches the rows because the adapter
                // was given this same list.
                ChatContact contact = contacts.get(position);
                // This list is hidden under the conversation and shown again by back.
                addFragment(R.id.container, ChatMessageFragment.newInstance(contact.device)
                        .setMessageFlag(contact.messageFlag));
            }
        });
    }

    /**
     * Fills one row. Flag 1 rows show the family label with the device's nickname and a fixed
     * icon. Other rows show the nickname and the avatar path stored in BabyInfo for that did,
     * fetched with the API cookie. The second half shows a summary of the latest message and its
     * time.
     */
    private void bindContact(BaseViewHolder helper, ChatContact item) {
        ImageView icon = helper.getView(R.id.icon);
        if (item.messageFlag == 1) {
            helper.setText(R.id.label, getString(R.string.chat_family_info, item.device.nickname));
            icon.setImageResource(R.drawable.ic_family_member);
        } else {
            helper.setText(R.id.label, item.device.nickname);
            BabyInfo babyInfo = getApp().getBabyInfoByDid(item.device.did);
            // With no BabyInfo or no path, null is passed to load, and the default head image is
            // set both as placeholder and as error image.
            String path = babyInfo == null ? null : babyInfo.path;
            ImageLoader.getInstance().newBuilder(getContext())
                    .load(path == null ? null : ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), item.device.did, path))
                    .headers(ImageLoader.HeadersBuilder.create().withCookie(ApiClient.getCookieString()))
                    .asCircle(true)
                    .placeholder(R.drawable.ic_default_headimg)
                    .error(R.drawable.ic_default_headimg)
                    .into(icon);
        }

        ChatMessage message = item.latestMessage;
        TextView content = helper.getView(R.id.content);
        // Rows are recycled, so both fields are cleared explicitly when a conversation has no
        // stored message; otherwise a previous row's text would stay.
        if (message == null) {
            content.setText("");
            helper.setText(R.id.data, "");
            return;
        }
        // Voice and picture messages have no text to show, so a fixed label stands in for them.
        if (message.flag == ChatMessage.FLAG.VOICE) {
            content.setText(R.string.chat_message_type_voice);
        } else if (message.flag == ChatMessage.FLAG.PICTURE) {
            content.setText(R.string.chat_message_type_picture);
        } else {
            // Text and emoji messages keep their emoji codes, shown as images as in the chat.
            Emoji.setEmojiText(message.content == null ? "" : message.content, getContext(), content);
        }
        // A null date is shown as empty; other dates are shown as year-month-day hour:minute.
        helper.setText(R.id.data, message.date == null ? "" : DateUtils2.formatDate("yyyy-MM-dd HH:mm", message.date));
    }

    /**
     * The list is rebuilt each time it shows, also when it comes back from a conversation, so the
     * latest messages are current.
     */
    @Override
    public void dispatchVisible() {
        super.dispatchVisible();
        loadContacts();
    }

    /**
     * A null device list becomes empty, which clears the rows. Each device gives its family row
     * and then, if it is isWlOne, its single-chat row. Two devices where only the second is
     * isWlOne give three rows: first family, second family, second single.
     */
    private void loadContacts() {
        List<Device> devices = getApp().getDevices();
        if (devices == null) {
            devices = new ArrayList<>();
        }
        // Read on the main thread and captured as final, so the io-thread queries use the user
        // current at the moment of loading.
        final long userId = getApp().getCurrentUser().userId;
        // The database reads happen inside map, which subscribeOn moves to an io thread; only the
        // finished list reaches the main thread.
        subscriptions.add(Observable.just(devices).map(new Func1<List<Device>, List<ChatContact>>() {
            @Override
            public List<ChatContact> call(List<Device> deviceList) {
                List<ChatContact> result = new ArrayList<>();
                ChatMessageDao dao = new ChatMessageDao();
                for (Device device : deviceList) {
                    ChatContact family = new ChatContact(device, 1);
                    // Each conversation has its own query by did, user and message flag; a null
                    // answer leaves the row's text and time empty.
                    family.latestMessage = dao.findLatestActive(device.did, userId, 1);
                    result.add(family);
                    if (DeviceStatusUtils.isWlOne(device)) {
                        ChatContact single = new ChatContact(device, 0);
                        single.latestMessage = dao.findLatestActive(device.did, userId, 0);
                        result.add(single);
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ChatContact>>() {
                    @Override
                    public void onNext(List<ChatContact> result) {
                        super.onNext(result);
                        // The list object stays the same because the adapter holds it; only its
                        // contents are swapped.
                        contacts.clear();
                        contacts.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }
}
