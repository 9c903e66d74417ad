// Stand-in for Tencent IoT Video (device side): the callback type VideoNativeInteface.setCallback (native) takes.
// No member of it is called here.
package com.tencent.iot.thirdparty.android.device.video.p2p;

public interface XP2PCallback {
}
