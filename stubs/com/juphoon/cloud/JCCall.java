// Stand-in for the Juphoon JC SDK: 1:1 calls. Call items are kept in-process; every change is reported through
// the callback the code gave, on the main looper. The other side is played through JCStandIn
// (remoteAnswer, remoteHangUp, remoteRefuse, remoteCall, remoteVideo).
package com.juphoon.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JCCall {

    public static class CallParam {
        public final String extraParam;
        public final String ticket;

        public CallParam(String extraParam, String ticket) {
            this.extraParam = extraParam;
            this.ticket = ticket;
        }
    }

    /** The call the peer hooks act on: the last one created. */
    static JCCall current;

    public int maxCallNum = 1;
    public boolean termWhenNetDisconnected;

    final JCClient client;
    final JCMediaDevice mediaDevice;
    private final JCCallCallback callback;
    private final List<JCCallItem> items = new ArrayList<>();
    private MediaConfig mediaConfig;

    private JCCall(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        this.client = client;
        this.mediaDevice = mediaDevice;
        this.callback = callback;
    }

    public static JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        JCCall call = new JCCall(client, mediaDevice, callback);
        current = call;
        return call;
    }

    public boolean updateMediaConfig(MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
        return true;
    }

    public List<JCCallItem> getCallItems() {
        return new ArrayList<>(items);
    }

    public JCCallItem getActiveCallItem() {
        for (JCCallItem item : items) {
            if (item.active) {
                return item;
            }
        }
        return null;
    }

    /** Calls userId. Needs a logged-in client and a free call slot; the item is added at once and reported. */
    public boolean call(String userId, boolean video, CallParam callParam) {
        if (client.getState() != JCClient.STATE_LOGINED || TextUtils.isEmpty(userId) || items.size() >= maxCallNum) {
            return false;
        }
        JCCallItem item = new JCCallItem(this, userId, callParam == null ? null : callParam.ticket,
                JCCallItem.DIRECTION_OUT, video, 0);
        add(item);
        return true;
    }

    /** Ends the call: 4 after talking, 5 before. */
    public boolean term(JCCallItem item, int reason, String description) {
        if (item == null || !items.contains(item)) {
            return false;
        }
        item.state = item.state == 3 ? 4 : 5;
        remove(item, reason, description);
        return true;
    }

    public boolean hold(JCCallItem item) {
        if (item == null || item.state != 3) {
            return false;
        }
        item.hold = !item.hold;
        JCCallItem.ChangeParam param = new JCCallItem.ChangeParam();
        param.hold = true;
        update(item, param);
        return true;
    }

    public boolean mute(JCCallItem item) {
        if (item == null || !items.contains(item)) {
            return false;
        }
        item.mute = !item.mute;
        JCCallItem.ChangeParam param = new JCCallItem.ChangeParam();
        param.mute = true;
        update(item, param);
        return true;
    }

    public boolean muteSpeaker(JCCallItem item, boolean mute) {
        if (item == null || !items.contains(item)) {
            return false;
        }
        item.speakerMute = mute;
        update(item, new JCCallItem.ChangeParam());
        return true;
    }

    public boolean enableUploadVideoStream(JCCallItem item) {
        if (item == null || !items.contains(item) || !item.getVideo()) {
            return false;
        }
        item.uploadVideoStreamSelf = !item.uploadVideoStreamSelf;
        JCCallItem.ChangeParam param = new JCCallItem.ChangeParam();
        param.uploadVideoStreamSelf = true;
        update(item, param);
        return true;
    }

    // region other side (JCStandIn)
    boolean addIncoming(String userId, String ticket, boolean video) {
        if (client.getState() != JCClient.STATE_LOGINED || items.size() >= maxCallNum) {
            return false;
        }
        add(new JCCallItem(this, userId, ticket, JCCallItem.DIRECTION_IN, video, 1));
        return true;
    }

    boolean remoteAnswer(String userId) {
        JCCallItem item = find(userId);
        if (item == null || item.state == 3) {
            return false;
        }
        item.state = 3;
        item.talkingBeginTime = System.currentTimeMillis() / 1000;
        item.uploadVideoStreamOther = item.getVideo();
        mediaDevice.startAudio();
        JCCallItem.ChangeParam param = new JCCallItem.ChangeParam();
        param.state = true;
        param.uploadVideoStreamOther = true;
        update(item, param);
        return true;
    }

    boolean remoteEnd(String userId, int reason, String description) {
        JCCallItem item = find(userId);
        if (item == null) {
            return false;
        }
        item.state = item.state == 3 ? 4 : 6;
        remove(item, reason, description);
        return true;
    }

    boolean remoteVideo(String userId, boolean upload) {
        JCCallItem item = find(userId);
        if (item == null || item.state != 3) {
            return false;
        }
        item.uploadVideoStreamOther = upload;
        JCCallItem.ChangeParam param = new JCCallItem.ChangeParam();
        param.uploadVideoStreamOther = true;
        update(item, param);
        return true;
    }
    // endregion

    private JCCallItem find(String userId) {
        for (JCCallItem item : items) {
            if (TextUtils.equals(item.getUserId(), userId)) {
                return item;
            }
        }
        return null;
    }

    private void add(final JCCallItem item) {
        for (JCCallItem other : items) {
            other.active = false;
        }
        item.active = true;
        items.add(item);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemAdd(item);
            }
        });
    }

    private void remove(final JCCallItem item, final int reason, final String description) {
        items.remove(item);
        if (item.active) {
            item.active = false;
            if (!items.isEmpty()) {
                items.get(items.size() - 1).active = true;
            }
        }
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemRemove(item, reason, description);
            }
        });
    }

    private void update(final JCCallItem item, final JCCallItem.ChangeParam param) {
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemUpdate(item, param);
            }
        });
    }
}
