/*
 * Places the local and remote RTC video views of a one-to-one call into a big and a small
 * container, and keeps their avatars, names and speaking icons in step. Each view is wrapped in a
 * ViewHolder and stored in viewContainer under its user id. The local and remote ids are kept in
 * mUserId and babyId, which is how zoomIn, refresh and setBabyInfo find the two holders. init must
 * run first, because every other method uses the containers and the context it stores. Tapping the
 * small container swaps the two views, and family-member data feeds avatars through
 * notifyDataChange.
 */
package com.lanlerio.im;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.glide.GlideRoundTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoViewManager;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleVideoViewManager implements IVideoViewManager {
    RelativeLayout smallViewContainer;
    RelativeLayout bigViewContainer;
    RelativeLayout infoLayout;
    private User mUser;
    /**
     * False while the remote view fills the big container and the local one sits in the small one,
     * which is the layout setVideoView builds. It becomes true after one tap swaps them. zoomIn
     * flips it, and refresh reads it to decide which surface goes on top.
     */
    private boolean isZoomInMine;
    /**
     * Maps a user id to its holder, with at most one holder per id; setVideoView keeps this by
     * ignoring ids it already knows.
     */
    private HashMap<String, SingleVideoViewManager.ViewHolder> viewContainer = new HashMap();
    /**
     * 保存自己用户id
     */
    private String mUserId;
    private Context mContext;
    /**
     * Matched against holder names by notifyDataChange; setFamilyMembers appends to it rather than
     * replacing it.
     */
    private ArrayList<FamilyMemberEntry> familyMembers;
    /**
     * 宝贝id
     */
    private String babyId;
    private BabyInfo babyInfo;

    @Override
    public void init(Context context, ViewGroup rootLayout, User mUser) {
        //初始化加载需要的数据
        this.mContext = context;
        this.mUser = mUser;
        familyMembers = new ArrayList<>();
        //初始化视图
        smallViewContainer = (RelativeLayout) rootLayout.findViewById(R.id.act_single_video_chat_small_view_container);
        bigViewContainer = (RelativeLayout) rootLayout.findViewById(R.id.video_chat_act_single_video_container);
        infoLayout = (RelativeLayout) rootLayout.findViewById(R.id.video_chat_act_single_chat_info_container);

        smallViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });
    }

    private void zoomIn() {
        if (isZoomInMine) {//切换大小窗口
            isZoomInMine = false;
            SingleVideoViewManager.ViewHolder viewBaby = viewContainer.get(babyId);
            SingleVideoViewManager.ViewHolder viewMe = viewContainer.get(mUserId);
            // The flag above has already flipped, so with only one participant stored the flag
            // changes but the layout stays as it is.
            if (viewBaby != null && viewBaby.videoView != null && viewMe != null && viewMe.videoView != null) {
                // Both containers are emptied first because an Android view can have only one
                // parent, and each holder is about to move to the other container.
                bigViewContainer.removeAllViews();
                smallViewContainer.removeAllViews();
                ViewGroup.LayoutParams bigLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bigViewContainer.addView(viewBaby.videoHolder, bigLp);
                ViewGroup.LayoutParams smallLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                smallViewContainer.addView(viewMe.videoHolder, smallLp);
                // Both are SurfaceViews, whose surfaces are layered apart from normal views;
                // making the small window's surface a media overlay on top keeps it drawn over the
                // full-size surface.
                viewMe.videoView.setZOrderOnTop(true);
                viewMe.videoView.setZOrderMediaOverlay(true);
                viewBaby.videoView.setZOrderOnTop(false);
                viewBaby.videoView.setZOrderMediaOverlay(false);
            }
        } else {//切回之前的窗口
            // Second tap: the local view goes big, and the remote view goes small and on top.
            isZoomInMine = true;
            SingleVideoViewManager.ViewHolder viewBaby = viewContainer.get(babyId);
            SingleVideoViewManager.ViewHolder viewMe = viewContainer.get(mUserId);
            if (viewBaby != null && viewBaby.videoView != null && viewMe != null && viewMe.videoView != null) {
                bigViewContainer.removeAllViews();
                smallViewContainer.removeAllViews();
                ViewGroup.LayoutParams bigLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bigViewContainer.addView(viewMe.videoHolder, bigLp);
                ViewGroup.LayoutParams smallLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                smallViewContainer.addView(viewBaby.videoHolder, smallLp);

                viewBaby.videoView.setZOrderOnTop(true);
                viewBaby.videoView.setZOrderMediaOverlay(true);
                viewMe.videoView.setZOrderOnTop(false);
                viewMe.videoView.setZOrderMediaOverlay(false);
            }
        }
    }

    /**
     * Reapplies surface layering from isZoomInMine without moving any view: when true the remote
     * surface is raised, otherwise the local one. addAndReplaceVideoView calls it because its
     * choice of container does not look at the flag.
     */
    private void refresh() {
        SingleVideoViewManager.ViewHolder viewBaby = viewContainer.get(babyId);
        SingleVideoViewManager.ViewHolder viewMe = viewContainer.get(mUserId);
        if (isZoomInMine) {
            if (viewBaby != null) {
                viewBaby.videoView.setZOrderMediaOverlay(true);
                viewBaby.videoView.setZOrderOnTop(true);
            }
            if (viewMe != null) {
                viewMe.videoView.setZOrderOnTop(false);
                viewMe.videoView.setZOrderMediaOverlay(false);
            }
        } else {
            if (viewBaby != null) {
                viewBaby.videoView.setZOrderMediaOverlay(false);
                viewBaby.videoView.setZOrderOnTop(false);
            }
            if (viewMe != null) {
                viewMe.videoView.setZOrderOnTop(true);
                viewMe.videoView.setZOrderMediaOverlay(true);
            }
        }
    }

    @Override
    public void clear() {
        //清除所有的view
        viewContainer.clear();
        smallViewContainer.removeAllViews();
        bigViewContainer.removeAllViews();
    }

    @Override
    public void openCamera(String userId) {
        // Unknown ids are ignored here, as in closeCamera, onSpeaking and onNoneSpeaking.
        ViewHolder viewHolder = viewContainer.get(userId);
        if (viewHolder != null) {
            viewHolder.openVideoView();
        }
    }

    @Override
    public void removeVideoView(String userId) {
        ViewHolder viewHolder = viewContainer.get(userId);
        if (viewHolder != null) {
            // The holder is detached from whichever container holds it, then the video view is
            // taken out of the holder. An Android view can have only one parent, and
            // addAndReplaceVideoView may hand the same RongRTCVideoView to a new holder.
            smallViewContainer.removeView(viewHolder.videoHolder);
            smallViewContainer.removeView(viewHolder.ivHeadPortrait);
            bigViewContainer.removeView(viewHolder.videoHolder);
            bigViewContainer.removeView(viewHolder.ivHeadPortrait);
            viewHolder.videoHolder.removeView(viewHolder.videoView);
            viewContainer.remove(userId);
        }
    }

    @Override
    public void hideBabyInfo() {
        if (infoLayout != null) {
            infoLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns an empty string when no baby info has been set.
     */
    private String getRoleName() {
        if (babyInfo != null) {
            return babyInfo.getName();
        } else {
            return "";
        }
    }

    @Override
    public void addAndReplaceVideoView(boolean isMine, String userId, String userName, RongRTCVideoView videoView, boolean isShow) {
        // Unknown ids go through setVideoView's placement rules; known ids are rebuilt here
        // instead.
        if (isContain(userId)) {
            //视频清除
            removeVideoView(userId);
            //下面补上现在的view, 如果有并且需要显示
            ViewHolder viewHolder = new ViewHolder(isMine, userName, videoView);
            viewContainer.put(userId, viewHolder);
            //放入子view较少的容器
            if (smallViewContainer.getChildCount() < bigViewContainer.getChildCount()) {
                smallViewContainer.addView(viewHolder.videoHolder);
            } else {
                bigViewContainer.addView(viewHolder.videoHolder);
            }
            // isShow chooses between showing the video and showing the avatar placeholder.
            if (isShow) {
                viewHolder.openVideoView();
            } else {
                viewHolder.closeVideoView();
            }
            if (isMine) {
                mUserId = userId;
            } else {
                babyId = userId;
            }
            // The container chosen above ignores isZoomInMine, so the layering is reapplied from
            // the flag.
            refresh();
        } else {
            setVideoView(isMine, userId, userName, videoView);
        }
    }

    /**
     * Ignores an empty id, a null view, or an id that is already stored, so a second call for the
     * same id does nothing. addAndReplaceVideoView is the way to swap a view. The local view
     * goes full size unless the remote view is already stored. When both views exist, the local
     * view sits in the small window and the remote one takes the big window. If the remote view
     * arrives first, it is stored and attached when the local view arrives.
     */
    @Override
    public void setVideoView(boolean isMine, String userId, String userName, RongRTCVideoView videoView) {
        if (TextUtils.isEmpty(userId) || videoView == null) {
            return;
        }
        if (viewContainer != null && viewContainer.containsKey(userId)) {
            return;
        }
        ViewHolder viewHolder = new ViewHolder(isMine, userName, videoView);
        viewContainer.put(userId, viewHolder);
        if (isMine) {
            mUserId = userId;
            // The remote view, if already stored, takes the big container; otherwise the local view does.
            bigViewContainer.removeAllViews();
            ViewGroup.LayoutParams bigLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewHolder viewBaby = viewContainer.get(babyId);
            if (viewBaby != null) {
                ViewGroup.LayoutParams smallLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                smallViewContainer.addView(viewHolder.videoHolder, smallLp);
                bigViewContainer.addView(viewBaby.videoHolder, bigLp);
                viewBaby.videoView.setZOrderOnTop(false);
                viewBaby.videoView.setZOrderMediaOverlay(false);
                viewHolder.videoView.setZOrderOnTop(true);
                viewHolder.videoView.setZOrderMediaOverlay(true);
            } else {
                bigViewContainer.addView(viewHolder.videoHolder, bigLp);
            }
        } else {
            babyId = userId;
            ViewHolder viewMe = viewContainer.get(mUserId);
            if (viewMe != null) {
                //自己的画面移到小窗口, 宝贝的画面放大窗口
                bigViewContainer.removeAllViews();
                ViewGroup.LayoutParams smallLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                smallViewContainer.addView(viewMe.videoHolder, smallLp);
                ViewGroup.LayoutParams bigLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bigViewContainer.addView(viewHolder.videoHolder, bigLp);
                viewHolder.videoView.setZOrderOnTop(false);
                viewHolder.videoView.setZOrderMediaOverlay(false);
                viewMe.videoView.setZOrderOnTop(true);
                viewMe.videoView.setZOrderMediaOverlay(true);
            }
        }
        // Matches the new holder against any family members already set, so its avatar is loaded
        // straight away.
        notifyDataChange();
    }

    /**
     * Both SurfaceView overloads have empty bodies, so calls with a plain SurfaceView have no
     * effect.
     */
    @Override
    public void addAndReplaceVideoView(boolean isMine, String userId, String userName, SurfaceView videoView, boolean isShow) {
    }

    @Override
    public void setVideoView(boolean isMine, String userId, String userName, SurfaceView videoView) {
    }

    /**
     * 宝贝名称 以及碰到的头像
     *
     * @param entry
     */
    @Override
    public void setBabyInfo(BabyInfo entry, Device device) {
        // Stored even when null, in which case getRoleName returns an empty string.
        this.babyInfo = entry;
        ImageView ivHead = (ImageView) infoLayout.findViewById(R.id.video_chat_act_single_chat_iv_ic_head);
        // With entry and device both present, the header avatar and the remote holder's portrait
        // both come from entry.local. Otherwise the header is left untouched and only the remote
        // portrait is reset to the default head image.
        if (ivHead != null && entry != null && device != null) {
            String path = entry.local;
            // An empty path shows the default image directly instead of passing an empty path to
            // Glide.
            if (!TextUtils.isEmpty(path)) {
                GlideImageLoader.loadImage(mContext, entry.local, ivHead, new GlideRoundTransform(mContext, 21), R.drawable.ic_default_headimg, R.drawable.ic_default_headimg);
            } else {
                ivHead.setImageResource(R.drawable.ic_default_headimg);
            }
            // The portrait load runs only once the remote view is stored, so calling setBabyInfo
            // earlier leaves that portrait unset.
            SingleVideoViewManager.ViewHolder val = viewContainer.get(babyId);
            if (val != null) {
                // This load goes through the app's ImageLoader with the API cookie attached as a
                // header, using the video placeholder for both placeholder and error.
                ImageLoader.getInstance().newBuilder(mContext)
                        .load(path)
                        .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                        .placeholder(R.drawable.video_default_ic)
                        .error(R.drawable.video_default_ic)
                        .into(val.ivHeadPortrait);
            }
        } else {
            SingleVideoViewManager.ViewHolder val = viewContainer.get(babyId);
            if (val != null) {
                if (val.ivHeadPortrait != null) {
                    val.ivHeadPortrait.setImageResource(R.drawable.ic_default_headimg);
                }
            }
        }


        // The displayed name comes from the device nickname, not from the baby info.
        TextView tvUserName = (TextView) infoLayout.findViewById(R.id.video_chat_act_single_chat_tv_baby_name);
        if (tvUserName != null && device != null) {
            tvUserName.setText(device.nickname);
        }
        if (infoLayout != null) {
            // Raised so the name and avatar stay above the video containers.
            infoLayout.bringToFront();
        }
    }


    @Override
    public void setUserName(String userId, String userName) {
        // The new name also becomes what notifyDataChange matches against login_name, but no
        // avatar refresh is triggered here.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SingleVideoViewManager.ViewHolder val = viewContainer.get(userId);
        if (val != null) {
            val.setUserName(userName);
        }
    }

    @Override
    public void closeCamera(String userId) {
        SingleVideoViewManager.ViewHolder viewHolder = viewContainer.get(userId);
        if (viewHolder != null) {
            viewHolder.closeVideoView();
        }
    }

    @Override
    public void onSpeaking(String userId) {
        ViewHolder viewHolder = viewContainer.get(userId);
        if (viewHolder != null) {
            viewHolder.onVoices();
        }
    }

    @Override
    public void onNoneSpeaking(String userId) {
        ViewHolder viewHolder = viewContainer.get(userId);
        if (viewHolder != null) {
            viewHolder.onNOVoices();
        }
    }

    @Override
    public void setFamilyMembers(List<FamilyMemberEntry> familyMembers) {
        // Entries are appended, so calling this twice with the same list leaves duplicates;
        // lookups still return the first match.
        this.familyMembers.addAll(familyMembers);
        notifyDataChange();
    }

    public void notifyDataChange() {
        // Nothing happens until at least one member is known; each holder is then matched by its
        // userName against login_name.
        if (familyMembers != null && familyMembers.size() > 0) {
            for (String userId : viewContainer.keySet()) {
                ViewHolder holder = viewContainer.get(userId);
                if (holder != null) {
                    FamilyMemberEntry entry = getFamilyMemberEntry(holder.userName);
                    if (entry != null) {
                        holder.setBean(entry);
                    }
                }

            }
        }
    }

    @Override
    public boolean isContain(String userId) {
        if (viewContainer != null) {
            return viewContainer.containsKey(userId);
        }
        return false;
    }

    /**
     * Returns the first entry whose login_name equals the given string exactly, or null for an
     * empty string or no match.
     */
    private FamilyMemberEntry getFamilyMemberEntry(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            for (FamilyMemberEntry item : familyMembers) {
                if (item != null && mobile.equals(item.login_name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Wraps one participant's video view in an inflated frame that also holds a name label, an
     * avatar shown while the camera is off, and a speaking icon.
     */
    public class ViewHolder {
        TextView tvUserName;
        FamilyMemberEntry bean;
        RongRTCVideoView videoView;
        boolean isMine;
        String userName;
        FrameLayout videoHolder;
        ImageView ivHeadPortrait;
        ImageView ivVoices;

        public ViewHolder(boolean isMine, String userName, RongRTCVideoView videoView) {
            this.isMine = isMine;
            this.videoView = videoView;
            this.userName = userName;
            // Inflated without a parent; the caller decides which container receives videoHolder.
            videoHolder = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.act_video_chat_view_item, null, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tvUserName = (TextView) videoHolder.findViewById(R.id.act_video_chat_view_item_tv_user_name);
            // The video view is added after inflation, so it is the frame's last child; onVoices
            // later brings the sound icon in front of it.
            videoHolder.addView(videoView, lp);
            ivHeadPortrait = (ImageView) videoHolder.findViewById(R.id.act_video_chat_view_item_iv_head_portrait);
            ivVoices = (ImageView) videoHolder.findViewById(R.id.act_video_chat_view_item_iv_sound);
            tvUserName.setText(userName);
        }

        /**
         * Shows the video and hides the avatar, and closeVideoView does the reverse; INVISIBLE
         * keeps both views' space in the frame.
         */
        public void openVideoView() {
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
            }
            if (ivHeadPortrait != null) {
                ivHeadPortrait.setVisibility(View.INVISIBLE);
            }
        }

        public void closeVideoView() {
            if (videoView != null) {
                videoView.setVisibility(View.INVISIBLE);
            }
            if (ivHeadPortrait != null) {
                ivHeadPortrait.setVisibility(View.VISIBLE);
            }
        }

        public void onNOVoices() {
            if (ivVoices != null) {
                ivVoices.setVisibility(View.INVISIBLE);
            }
        }

        public void onVoices() {
            if (ivVoices != null) {
                ivVoices.setVisibility(View.VISIBLE);
                videoHolder.bringChildToFront(ivVoices);//置于VideoView之上
            }
        }

        public void setUserName(String userName) {
            this.userName = userName;
            if (tvUserName != null) {
                tvUserName.setText(userName);
            }
        }

        public void setBean(FamilyMemberEntry entry) {
            this.bean = entry;
            setIvHeadPortrait(entry);
        }

        private void setIvHeadPortrait(FamilyMemberEntry entry) {
            // Skips image loading once the hosting activity is finishing.
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            if (entry != null) {
                // The avatar is loaded only when a user was passed to init, yet the image request
                // uses the application's current user rather than that one.
                if (mUser != null) {//设置用户头像
                    User currentUser = AQSHApplication.getInstance().getCurrentUser();
                    GlideImageLoader.loadUserImage(mContext, entry.path, currentUser, ivHeadPortrait, R.drawable.video_default_ic, R.drawable.video_default_ic, new GlideCircleTransform(mContext));
                }
            }
        }
    }
}
