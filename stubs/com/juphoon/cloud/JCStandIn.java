// Stand-in for the Juphoon JC SDK (com.juphoon.cloud): the SDK's native engine and cloud cannot run here.
// This class holds what the stand-in shares: callbacks are delivered on the main looper, as the SDK does, and the
// "peer" hooks below let a test or the watch-server stand-in play the other side (the watch) of a call or a channel.
package com.juphoon.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JCStandIn {

    /** Reason given with onCallItemRemove when the other side hangs up or refuses. */
    public static final int REASON_REMOTE_HANG_UP = 1;
    public static final int REASON_REMOTE_REFUSE = 2;

    /** Users of each channel that joined from the other side, kept also while this app is not in the channel. */
    static final Map<String, List<String>> channelPeers = new HashMap<>();

    private static Handler handler;

    private JCStandIn() {
    }

    static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    /** The other side calls this app's logged-in user: an incoming call item is added. */
    public static boolean remoteCall(final String userId, final String ticket, final boolean video) {
        final JCCall call = JCCall.current;
        if (call == null) {
            return false;
        }
        return call.addIncoming(userId, ticket, video);
    }

    /** The other side answers the outgoing call to userId: the call item goes to talking. */
    public static boolean remoteAnswer(String userId) {
        JCCall call = JCCall.current;
        return call != null && call.remoteAnswer(userId);
    }

    /** The other side hangs up the call with userId (answered or not). */
    public static boolean remoteHangUp(String userId) {
        JCCall call = JCCall.current;
        return call != null && call.remoteEnd(userId, REASON_REMOTE_HANG_UP, "remote hang up");
    }

    /** The other side refuses the call to userId before answering. */
    public static boolean remoteRefuse(String userId) {
        JCCall call = JCCall.current;
        return call != null && call.remoteEnd(userId, REASON_REMOTE_REFUSE, "remote refuse");
    }

    /** The other side starts or stops sending video in the call with userId. */
    public static boolean remoteVideo(String userId, boolean upload) {
        JCCall call = JCCall.current;
        return call != null && call.remoteVideo(userId, upload);
    }

    /** A user of the other side joins channelId (with video). */
    public static void remoteJoin(String channelId, String userId) {
        synchronized (channelPeers) {
            List<String> peers = channelPeers.get(channelId);
            if (peers == null) {
                peers = new ArrayList<>();
                channelPeers.put(channelId, peers);
            }
            if (!peers.contains(userId)) {
                peers.add(userId);
            }
        }
        JCMediaChannel channel = JCMediaChannel.current;
        if (channel != null) {
            channel.remoteJoin(channelId, userId);
        }
    }

    /** A user of the other side leaves channelId. */
    public static void remoteLeave(String channelId, String userId) {
        synchronized (channelPeers) {
            List<String> peers = channelPeers.get(channelId);
            if (peers != null) {
                peers.remove(userId);
            }
        }
        JCMediaChannel channel = JCMediaChannel.current;
        if (channel != null) {
            channel.remoteLeave(channelId, userId);
        }
    }

    /** A user of the other side in channelId turns its video on or off. */
    public static void remoteVideo(String channelId, String userId, boolean video) {
        JCMediaChannel channel = JCMediaChannel.current;
        if (channel != null) {
            channel.remoteVideo(channelId, userId, video);
        }
    }

    /** Forgets all peers, and the call and channel made last (between tests). */
    public static void reset() {
        synchronized (channelPeers) {
            channelPeers.clear();
        }
        JCCall.current = null;
        JCMediaChannel.current = null;
    }
}
