// Stand-in for the Juphoon JC SDK: callbacks of JCCall (1:1 call items).
package com.juphoon.cloud;

public interface JCCallCallback {
    void onCallItemAdd(JCCallItem item);

    void onCallItemRemove(JCCallItem item, int reason, String description);

    void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam param);

    void onMessageReceive(String type, String content, JCCallItem callItem);

    void onMissedCallItem(JCCallItem callItem);

    void onDtmfReceived(JCCallItem callItem, int value);

    void onEarlyMediaReceived(JCCallItem item);

    void onSipRingInfoReceived(JCCallItem callItem, String callSipType);
}
