/*
 * Declares the contract for managing each call member's video view inside a container handed over
 * in init, with members addressed by userId strings. Views can be added, replaced, set or removed,
 * and each member's camera, speaking state and name updated. Baby, device and family-member info
 * can be shown or hidden, and everything cleared. Each view method has one overload for a plain
 * SurfaceView and one for a RongRTCVideoView.
 */
package com.lanlerio.im.base;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;

import java.util.List;

/**
 * 管理视频通话中各成员的画面
 * */
public interface IVideoViewManager{

    void init(Context context, ViewGroup viewGroup, User loginUser);
    void addAndReplaceVideoView(boolean isLocal, String userTypeStr, String userId, SurfaceView userView, boolean mirror);
    void addAndReplaceVideoView(boolean isLocal, String userTypeStr, String userId, RongRTCVideoView userView, boolean mirror);
    void setVideoView(boolean isLocal, String userTypeStr, String userId, RongRTCVideoView userView);
    void setVideoView(boolean isLocal, String userTypeStr, String userId, SurfaceView userView);
    void removeVideoView(String userId);
    boolean isContain(String userId);

    void openCamera(String userId);

    void closeCamera(String userId);
    void onSpeaking(String userId);

    void setUserName(String userName,String userId);

    void onNoneSpeaking(String userId);

    void setBabyInfo(BabyInfo babyInfo,Device device);


    void setFamilyMembers(List<FamilyMemberEntry> familyMembers);

    void hideBabyInfo();
    void clear();
}
