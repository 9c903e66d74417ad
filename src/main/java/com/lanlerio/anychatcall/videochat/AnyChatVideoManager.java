/*
 * Manages the two-party video call layout: each participant's SurfaceView is wrapped in an
 * inflated item view and stored by tag, with one party in the full-size container and the other in
 * the small container. init must run first, because it binds the three containers, the context,
 * the user and the family member list. setVideoView and addAndReplaceVideoView place items and
 * record which tag is local (mainUserId) and which is remote (subUserId). Tapping the small
 * container calls switchViews, which swaps the two parties and flips the swapped flag. Family
 * member entries, added through setFamilyMembers, supply role names and avatars by matching login
 * names.
 */
package com.lanlerio.anychatcall.videochat;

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

import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.AdvertiseRefreshEvent;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoViewManager;
import app.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AnyChatVideoManager implements IVideoViewManager {

    /**
     * Set in init; used for inflating item layouts and loading images, so VideoItem cannot be
     * built before init has run.
     */
    private Context context;

    /**
     * The small container is also the tap target that calls switchViews; its surface must be drawn
     * on top of the big one.
     */
    RelativeLayout smallViewContainer;

    RelativeLayout videoContainer;

    /**
     * Holds the baby avatar and name shown by setBabyInfo; hideBabyInfo makes it invisible.
     */
    RelativeLayout chatInfoContainer;


    /**
     * Maps a participant tag to its item; every add, remove, speaking and camera call looks up the
     * item by that tag, and unknown tags are ignored.
     */
    private HashMap<String, VideoItem> videoItems = new HashMap<>();

    /**
     * when swapped is true,show video view(localUser) on big view,
     * otherwise, show video view(localUser) on small view
     */
    private boolean swapped;

    /**
     * tag of the local user's video view
     */
    private String mainUserId;

    /**
     * tag of the remote user's video view
     */
    private String subUserId;

    /**
     * Passed to the avatar loader; loadAvatar does nothing while it is null.
     */
    private User user;

    /**
     * Created empty in init and only ever appended to, so setFamilyMembers before init would fail
     * on null; with duplicates, lookups take the first match in insertion order.
     */
    private ArrayList<FamilyMemberEntry> familyMembers;

    public AnyChatVideoManager() {

    }

    @Override
    public void addAndReplaceVideoView(
            boolean isLocal,
            String tag,
            String userName,
            RongRTCVideoView surfaceView,
            boolean isshow
    ) {

    }


    @Override
    public void addAndReplaceVideoView(
            boolean isLocal,
            String tag,
            String userName,
            SurfaceView surfaceView,
            boolean isshow
    ) {
        // A new tag takes the normal placement path; a known tag has its old item dropped and a
        // fresh item built around the new surface.
        if (!isContain(tag)) {
            setVideoView(isLocal, tag, userName, surfaceView);
        } else {
            removeVideoView(tag);
            VideoItem item = new VideoItem(isLocal, userName, surfaceView);
            videoItems.put(tag, item);
            // The new item goes into whichever container is emptier. For example, with the other
            // party alone in the big container (1 child) and the small one empty (0), it goes
            // small; when both are empty (0 < 0 is false) it goes big.
            if (smallViewContainer.getChildCount() < videoContainer.getChildCount()) {
                smallViewContainer.addView(item.itemView);
            } else {
                videoContainer.addView(item.itemView);
            }
            if (isshow) {
                item.showSurface();
            } else {
                item.showAvatar();
            }

            // Replacing can move a party into either container, so the tag is re-recorded and
            // z-order is recomputed from the swapped flag.
            if (isLocal) {
                mainUserId = tag;
            } else {
                subUserId = tag;
            }
            updateZOrder();
        }
    }


    @Override
    public void clear() {
        // Only items and views are dropped; mainUserId, subUserId and swapped keep their values,
        // so lookups by those tags just return null until new views are added.
        videoItems.clear();
        smallViewContainer.removeAllViews();
        videoContainer.removeAllViews();
    }

    @Override
    public void closeCamera(String tag) {
        VideoItem item = videoItems.get(tag);
        if (item != null) {
            item.showAvatar();
        }
    }

    /**
     * One participant's tile: an inflated frame holding the surface plus name, avatar and speaking
     * icon overlays; showSurface and showAvatar toggle between video and avatar without detaching
     * the surface.
     */
    public class VideoItem {
        FrameLayout itemView;
        SurfaceView surfaceView;
        TextView nameView;
        ImageView avatarView;
        boolean isLocal;
        /**
         * Starts as the name passed at construction and is replaced by setUserName2;
         * findFamilyMember matches on this value against login_name.
         */
        String userId;
        ImageView soundView;
        FamilyMemberEntry member;

        public VideoItem(boolean isLocal, String userId, SurfaceView surfaceView) {
            this.isLocal = isLocal;
            this.surfaceView = surfaceView;
            this.userId = userId;
            // Inflated without a parent, so the root's XML layout params are not applied; the
            // callers add itemView with explicit MATCH_PARENT params instead.
            this.itemView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.act_any_video_chat_view_item, null, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            nameView = (TextView) itemView.findViewById(R.id.act_video_chat_view_item_tv_user_name);
            // The surface is added after inflation and would sit above the existing children,
            // which is why the name label is then raised.
            itemView.addView(surfaceView, params);
            avatarView = (ImageView) itemView.findViewById(R.id.act_video_chat_view_item_iv_head_portrait);

            soundView = (ImageView) itemView.findViewById(R.id.act_video_chat_view_item_iv_sound);
            // 设置名字悬浮在视频之上
            nameView.bringToFront();
        }

        private void loadAvatar(FamilyMemberEntry member) {
            // Without a matching member or a user, the avatar view keeps whatever image it already
            // had.
            if (member != null && user != null) {
                GlideImageLoader.loadUserAvatarTransformed(
                        context,
                        member.path,
                        user,
                        avatarView,
                        new GlideCircleTransform(context)
                );
            }
        }

        public void showAvatar() {
            if (surfaceView != null) {
                // INVISIBLE rather than GONE keeps the surface in the layout so its size is
                // preserved when video is shown again.
                surfaceView.setVisibility(View.INVISIBLE);
            }

            if (avatarView != null) {
                avatarView.setVisibility(View.VISIBLE);
            }
        }

        public void hideSoundIcon() {
            if (soundView != null) {
                soundView.setVisibility(View.INVISIBLE);
            }
        }

        public void showSoundIcon() {
            if (soundView != null) {
                soundView.setVisibility(View.VISIBLE);
                // Raised on each show, because the surface in the same frame could otherwise cover
                // the icon.
                itemView.bringChildToFront(soundView);
            }
        }

        public void showSurface() {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }

            if (avatarView != null) {
                avatarView.setVisibility(View.INVISIBLE);
            }
        }

        public void setMember(FamilyMemberEntry member) {
            this.member = member;
            loadAvatar(member);
        }

        public void setUserName2(String userName) {
            // Also overwrites userId, so later family member matching uses the new value, which
            // setUserName passes as a role name.
            userId = userName;
            if (nameView != null) {
                nameView.setText(userName);
            }
        }
    }

    public void refreshFamilyMembers() {
        // With no members loaded, items keep their current avatars; each item whose userId matches
        // a member's login_name gets that member and reloads its avatar.
        if (familyMembers != null && familyMembers.size() > 0) {
            Set<String> keySet = videoItems.keySet();
            for (String userId : keySet) {
                VideoItem videoItem = videoItems.get(userId);
                if (videoItem != null) {
                    FamilyMemberEntry member = findFamilyMember(videoItem.userId);
                    if (member != null) {
                        videoItem.setMember(member);
                    }
                }
            }
        }
    }

    private FamilyMemberEntry findFamilyMember(String userId) {
        // An empty or null id never matches; otherwise the first non-null entry with an equal
        // login_name wins.
        if (!TextUtils.isEmpty(userId)) {
            for (FamilyMemberEntry familyMember : familyMembers) {
                if (familyMember != null) {
                    if (userId.equals(familyMember.login_name)) {
                        return familyMember;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void hideBabyInfo() {
        if (chatInfoContainer != null) {
            chatInfoContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init(Context context, ViewGroup rootView, User user) {
        this.context = context;
        this.user = user;
        familyMembers = new ArrayList<>();
        smallViewContainer = (RelativeLayout) rootView.findViewById(R.id.act_single_video_chat_small_view_container);
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.video_chat_act_single_video_container);
        chatInfoContainer = (RelativeLayout) rootView.findViewById(R.id.video_chat_act_single_chat_info_container);
        // Each tap on the small window swaps which party is shown full-size.
        smallViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchViews();
            }
        });
    }

    @Override
    public boolean isContain(String target) {
        // Returns true only for tags registered through setVideoView or addAndReplaceVideoView and
        // not yet removed.
        if (videoItems != null) {
            return videoItems.containsKey(target);
        }

        return false;
    }

    @Override
    public void onNoneSpeaking(String target) {
        // Speaking events for unknown tags are ignored; the icon is only hidden, never removed.
        VideoItem item = videoItems.get(target);
        if (item != null) {
            item.hideSoundIcon();
        }
    }

    @Override
    public void onSpeaking(String target) {
        VideoItem item = videoItems.get(target);
        if (item != null) {
            item.showSoundIcon();
        }
    }

    @Override
    public void openCamera(String target) {
        VideoItem item = videoItems.get(target);
        if (item != null) {
            item.showSurface();
        }
    }

    @Override
    public void removeVideoView(String tag) {
        // The item's view is removed from both containers, since the caller does not need to know
        // which one holds it; the map entry goes last.
        VideoItem item = videoItems.get(tag);
        if (item != null) {
            smallViewContainer.removeView(item.itemView);
            smallViewContainer.removeView(item.avatarView);
            videoContainer.removeView(item.itemView);
            videoContainer.removeView(item.avatarView);
            videoItems.remove(tag);
        }
    }

    @Override
    public void setBabyInfo(BabyInfo info, Device device) {
        // The lookups run on chatInfoContainer directly, so this depends on init having found that
        // container.
        ImageView headIc = (ImageView) chatInfoContainer.findViewById(R.id.video_chat_act_single_chat_iv_ic_head);
        if(headIc != null && info != null && device != null) {
            String avatarUrl = null;
            // Without a path the URL stays null and only the placeholder and error drawables
            // apply.
            if (info.path != null) {
                avatarUrl = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, info.path);
            }
            // The cache signature changes when the upload time changes, so a new picture is
            // fetched. For example, id 7 and upload_time "123" give "7123", and a null upload_time
            // gives "7".
            String key = info.getId() + (info.upload_time == null ? "" : info.upload_time);
            ImageLoader.getInstance().newBuilder(context)
                    .url(avatarUrl)
                    .signature(key)
                    .headers(ImageLoader.HeadersBuilder.create()
                            .setCookie(ApiClient.getCookieString())
                    ).placeholder(R.drawable.video_default_ic)
                    .error(R.drawable.video_default_ic)
                    .into(headIc);
            // The same baby image is also used as the remote party's avatar tile, so hiding the
            // remote camera shows the baby's picture.
            VideoItem videoItem = videoItems.get(subUserId);
            if(videoItem != null) {
                ImageLoader.getInstance().newBuilder(context)
                        .url(avatarUrl)
                        .signature(key)
                        .headers(ImageLoader.HeadersBuilder.create()
                                .setCookie(ApiClient.getCookieString())
                        ).placeholder(R.drawable.video_default_ic)
                        .error(R.drawable.video_default_ic)
                        .into(videoItem.avatarView);
            }
        } else {
            // When info, device or the head view is missing, the remote tile falls back to the
            // default head image.
            VideoItem videoItem = videoItems.get(subUserId);
            if(videoItem != null && videoItem.avatarView != null) {
                videoItem.avatarView.setImageResource(R.drawable.ic_default_headimg);
            }
        }
        TextView babyName = (TextView) chatInfoContainer.findViewById(R.id.video_chat_act_single_chat_tv_baby_name);
        if(babyName != null && device != null) {
            babyName.setText(device.nickname);
        }

        if (chatInfoContainer != null) {
            // Raised last so the info panel stays above the video containers drawn in the same
            // parent.
            chatInfoContainer.bringToFront();
        }
    }

    @Override
    public void setFamilyMembers(List<FamilyMemberEntry> members) {
        this.familyMembers.addAll(members);
        // Items already on screen are re-matched right away; items added later are matched in
        // setVideoView.
        refreshFamilyMembers();
    }

    @Override
    public void setUserName(String tag, String userName) {

        // The name shown is the member's role name for that login name, or the fixed fallback text
        // when no member matches.
        if (!StringHelper.isEmptyOrNullText(tag)) {
            VideoItem item = videoItems.get(tag);
            if (item != null) {
                item.setUserName2(getRoleName(userName));
            }
        }
    }

    @Override
    public void setVideoView(
            boolean isLocal,
            String tag,
            String usernameId,
            SurfaceView surfaceView
    ) {
        // Empty tags and null surfaces are ignored, and an existing tag is never replaced here;
        // addAndReplaceVideoView handles replacement.
        if (TextUtils.isEmpty(tag) || surfaceView == null) {
            return;
        }

        if (videoItems != null && videoItems.containsKey(tag)) {
            return;
        }

        VideoItem item = new VideoItem(isLocal, usernameId, surfaceView);
        videoItems.put(tag, item);

        // The local view always starts full-size, clearing whatever was in the big container
        // before.
        if (isLocal) {
            mainUserId = tag;
            videoContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            videoContainer.addView(item.itemView, params);

        } else {
            subUserId = tag;
            // The layout is only rearranged when a local item already exists; otherwise the remote
            // item is recorded but not yet attached to any container.
            VideoItem item1 = videoItems.get(mainUserId);
            if (item1 != null) {
                // A view can have only one parent, so both containers are emptied before the
                // local view moves into the small container. Adding it while still attached would
                // throw IllegalStateException.
                videoContainer.removeAllViews();
                smallViewContainer.removeAllViews();
                // 添加主界面
                ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                smallViewContainer.addView(item1.itemView, params1);

                ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                videoContainer.addView(item.itemView, params2);

                // Marking the small-window surface as media overlay draws it above the full-size
                // surface, which would otherwise hide it.
                item.surfaceView.setZOrderOnTop(false);
                item.surfaceView.setZOrderMediaOverlay(false);
                item1.surfaceView.setZOrderOnTop(true);
                item1.surfaceView.setZOrderMediaOverlay(true);
            }

        }
        // Matches the new item, and any others, to loaded family members so their avatars load.
        refreshFamilyMembers();
    }

    @Override
    public void setVideoView(
            boolean isLocal,
            String tag,
            String userName,
            RongRTCVideoView surfaceView
    ) {

    }


    /**
     * The surface in the small container must be on top: when swapped is true that is the remote
     * surface, otherwise the local one, matching the placement used by switchViews.
     */
    private void updateZOrder() {

        VideoItem subItem = videoItems.get(subUserId);
        VideoItem mainItem = videoItems.get(mainUserId);

        if (swapped) {
            if (subItem != null) {
                subItem.surfaceView.setZOrderMediaOverlay(true);
                subItem.surfaceView.setZOrderOnTop(true);
            }

            if (mainItem != null) {
                mainItem.surfaceView.setZOrderOnTop(false);
                mainItem.surfaceView.setZOrderMediaOverlay(false);
            }


        } else {
            if (subItem != null) {
                subItem.surfaceView.setZOrderMediaOverlay(false);
                subItem.surfaceView.setZOrderOnTop(false);
            }

            if (mainItem != null) {
                mainItem.surfaceView.setZOrderOnTop(true);
                mainItem.surfaceView.setZOrderMediaOverlay(true);
            }
        }
    }

    private void switchViews() {
        // The flag flips before the item checks, so if either party is missing the flag still
        // changes while the layout stays as it is.
        if (swapped) {
            swapped = false;
            // 点击后对方的视频回到主界面上，自己的视频回到小窗口
            VideoItem subItem = videoItems.get(subUserId);
            VideoItem mainItem = videoItems.get(mainUserId);
            if (subItem != null && subItem.surfaceView != null) {
                if (mainItem != null && mainItem.surfaceView != null) {
                    // Both containers are emptied before re-adding, because an item view still
                    // attached to its old container cannot be added to the other one.
                    videoContainer.removeAllViews();
                    smallViewContainer.removeAllViews();

                    ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    videoContainer.addView(subItem.itemView, params1);

                    ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    smallViewContainer.addView(mainItem.itemView, params2);

                    // After this swap-back the local surface sits in the small window, so it goes
                    // on top again.
                    mainItem.surfaceView.setZOrderOnTop(true);
                    mainItem.surfaceView.setZOrderMediaOverlay(true);

                    subItem.surfaceView.setZOrderOnTop(false);
                    subItem.surfaceView.setZOrderMediaOverlay(false);

                }
            }


        } else {
            // Swapped state: the local view moves full-size and the remote view moves into the
            // small window, with z-order reversed to match.
            swapped = true;
            VideoItem subItem = videoItems.get(subUserId);
            VideoItem mainItem = videoItems.get(mainUserId);
            if (subItem != null && subItem.surfaceView != null) {
                if (mainItem != null && mainItem.surfaceView != null) {
                    videoContainer.removeAllViews();
                    smallViewContainer.removeAllViews();

                    ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    videoContainer.addView(mainItem.itemView, params1);

                    ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    smallViewContainer.addView(subItem.itemView, params2);

                    subItem.surfaceView.setZOrderOnTop(true);
                    subItem.surfaceView.setZOrderMediaOverlay(true);

                    mainItem.surfaceView.setZOrderOnTop(false);
                    mainItem.surfaceView.setZOrderMediaOverlay(false);
                }
            }
        }
        // Fired after every tap, whether or not the views actually moved.
        AdvertiseRefreshEvent.sendAdvertiseRefresh();
    }

    private String getRoleName(String userName) {
        // Maps a login name to the role name of the first matching member; empty names, an empty
        // list or no match all give the fallback text.
        if (familyMembers != null && !familyMembers.isEmpty()) {
            for (FamilyMemberEntry item : familyMembers) {
                if (item != null) {
                    if (!StringHelper.isEmptyOrNullText(userName)) {
                        if (userName.equals(item.login_name)) {
                            return item.rolename;
                        }
                    }
                }
            }
        }
        return "未知";
    }
}
