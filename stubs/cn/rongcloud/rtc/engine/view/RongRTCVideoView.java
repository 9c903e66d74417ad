// Stand-in for the RongCloud RTC SDK: a video render view. A plain SurfaceView that shows nothing (no video is
// decoded here); it keeps its scaling type.
package cn.rongcloud.rtc.engine.view;

import android.content.Context;
import android.view.SurfaceView;

import cn.rongcloud.rtc.core.RendererCommon;

public class RongRTCVideoView extends SurfaceView {
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

    public RongRTCVideoView(Context context) {
        super(context);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }
}
