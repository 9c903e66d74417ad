/*
 * Lays out a two-party video call in two RelativeLayouts found under the container given to init:
 * a large container, and a small one that swaps the two items when tapped. Each participant gets
 * an inflated item that wraps its SurfaceView together with an avatar, a name and a speaking icon,
 * and turning the camera on or off only toggles visibility between surface and avatar. mainUserId
 * marks the local participant and smallUserId the remote one, and isSwapped records which of them
 * fills the large container. The SurfaceView Z-order is kept so that whichever surface sits in the
 * small container draws on top. A separate info container shows an avatar built from BabyInfo and
 * the Device nickname, loaded through ApiClient with its cookie.
 */
package com.lanlerio.jccall.jcutils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.image.ui.ImageLoader.HeadersBuilder;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoViewManager;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleVideoManager implements IVideoViewManager {

    /**
     * Holds one participant. The surface is added inside the inflated itemView, so moving itemView
     * between containers moves the video with it.
     */
    public class SingleVideoItem {
        boolean isLocal;
        RelativeLayout itemView;
        SurfaceView surfaceView;
        TextView nameView;
        ImageView soundView;
        ImageView headView;
        FamilyMemberEntry member;
        /**
         * Starts as the roleId and is overwritten by setDisplayName with the shown text.
         * updateItemMembers matches this field against login_name.
         */
        String userId;

        public SingleVideoItem(boolean isLocal, String userId, SurfaceView surfaceView) {
            this.isLocal = isLocal;
            this.surfaceView = surfaceView;
            this.userId = userId;
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = (RelativeLayout) inflater.inflate(R.layout.act_jcvideo_chat_view_item, null, false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The surface is wrapped to its own size and centred inside the item.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            nameView = itemView.findViewById(R.id.act_video_chat_view_item_tv_user_name);
            itemView.addView(this.surfaceView, layoutParams);
            headView = itemView.findViewById(R.id.act_video_chat_view_item_iv_head_portrait);
            soundView = itemView.findViewById(R.id.act_video_chat_view_item_iv_sound);
            nameView.setText(userId);
        }

        private void loadHead(FamilyMemberEntry member) {
            if (member != null) {
                if (user != null)
                    GlideImageLoader.loadUserAvatarTransformed(context, member.path, user, headView, new GlideCircleTransform(context));
            }
        }


        /**
         * INVISIBLE rather than GONE, so the surface keeps its place in the layout while the
         * avatar shows.
         */
        public void showHeadImage() {
            if (surfaceView != null)
                surfaceView.setVisibility(View.INVISIBLE);
            if (headView != null)
                headView.setVisibility(View.VISIBLE);
        }

        public void hideSoundIcon() {
            if (soundView != null) {
                soundView.setVisibility(View.INVISIBLE);
            }
        }

        public void showSoundIcon() {
            if (soundView != null) {
                soundView.setVisibility(View.VISIBLE);
                // Raised within the item so the icon draws over the surface and avatar.
                itemView.bringChildToFront(soundView);
            }
        }

        public void showVideo() {
            if (surfaceView != null)
                surfaceView.setVisibility(View.VISIBLE);
            if (headView != null)
                headView.setVisibility(View.INVISIBLE);
        }

        public void setMember(FamilyMemberEntry entry) {
            member = entry;
            loadHead(entry);
        }

        public void setDisplayName(String name) {
            // Also replaces userId, so later member lookups in updateItemMembers use the displayed
            // text.
            userId = name;
            if (nameView != null)
                nameView.setText(name);
        }
    }

    /**
     * Id of the local participant's item, set by setVideoView and by addAndReplaceVideoView when
     * isLocal is true.
     */
    private String mainUserId;
    /**
     * Id of the remote participant's item; setBabyInfo uses it to reach that item's avatar.
     */
    private String smallUserId;

    private User user;
    private Context context;
    private HashMap<String, SingleVideoItem> videoItems = new HashMap<>();
    private ArrayList<FamilyMemberEntry> familyMembers;

    RelativeLayout largeContainer, smallContainer;
    /**
     * False in the default arrangement, where the remote item fills the large container and the
     * local item sits in the small one. swapViews flips it, and updateZOrder reads it.
     */
    private boolean isSwapped;
    RelativeLayout infoContainer;

    @Override
    public void addAndReplaceVideoView(boolean isLocal, String userId, String roleId, RongRTCVideoView surfaceView, boolean openVideo) {

    }

    /**
     * For a known user the old item is dropped and a new one built around the new surface.
     * Otherwise the call goes to setVideoView, which does not look at openVideo.
     */
    @Override
    public void addAndReplaceVideoView(boolean isLocal, String userId, String roleId, SurfaceView surfaceView, boolean openVideo) {
        if (isContain(userId)) {
            removeVideoView(userId);
            SingleVideoItem item = new SingleVideoItem(isLocal, roleId, surfaceView);
            videoItems.put(userId, item);
            // The item goes to whichever container has fewer children, with a tie going to the
            // large one. For example, with the other item in the large container (1 child) and the
            // small one empty (0), it lands in the small container.
            if (smallContainer.getChildCount() < largeContainer.getChildCount())
                smallContainer.addView(item.itemView);
            else
                largeContainer.addView(item.itemView);
            if (openVideo)
                item.showVideo();
            else
                item.showHeadImage();
            // The id field follows isLocal, so the rebuilt item takes the main or small role
            // again.
            if (isLocal)
                mainUserId = userId;
            else
                smallUserId = userId;
            // Re-applies the Z-order because the new surface has default settings.
            updateZOrder();
        } else {
            setVideoView(isLocal, userId, roleId, surfaceView);
        }
    }

    /**
     * Drops all items and empties both containers. mainUserId, smallUserId, isSwapped and
     * infoContainer stay as they were.
     */
    @Override
    public void clear() {
        videoItems.clear();
        smallContainer.removeAllViews();
        largeContainer.removeAllViews();
    }

    @Override
    public void closeCamera(String userId) {
        // The surface stays in its container; only visibility changes to the avatar.
        SingleVideoItem item = videoItems.get(userId);
        if (item != null) {
            item.showHeadImage();
        }
    }

    /**
     * Empties both containers but keeps videoItems, so the items can be placed again.
     */
    public void clearContainers() {
        largeContainer.removeAllViews();
        smallContainer.removeAllViews();
    }

    /**
     * Linear search on login_name over the list from init; it returns null for an empty id or no
     * match.
     */
    private FamilyMemberEntry findFamilyMember(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            for (FamilyMemberEntry entry : familyMembers) {
                if (entry != null) {
                    if (userId.equals(entry.login_name))
                        return entry;
                }
            }
        }
        return null;
    }

    /**
     * Returns the role name for a login name, or a fixed fallback text when the list is empty, the
     * name is empty or nothing matches.
     */
    private String getRoleName(String loginName) {
        if (familyMembers != null && !familyMembers.isEmpty()) {
            for (FamilyMemberEntry entry : familyMembers) {
                if (entry != null) {
                    if (StringHelper.isEmptyOrNullText(loginName))
                        break;
                    if (loginName.equals(entry.login_name))
                        return entry.rolename;
                }
            }
        }

        return "未知";
    }

    @Override
    public void hideBabyInfo() {
        if (infoContainer != null)
            infoContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void init(Context context, ViewGroup container, User user) {
        // The three containers must exist under the given container with these ids.
        this.context = context;
        this.user = user;
        familyMembers = new ArrayList<>();
        smallContainer = container.findViewById(R.id.act_single_video_chat_small_view_container);
        largeContainer = container.findViewById(R.id.video_chat_act_single_video_container);
        infoContainer = container.findViewById(R.id.video_chat_act_single_chat_info_container);
        // A tap on the small container swaps which participant fills the large one.
        smallContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapViews();
            }
        });
    }

    @Override
    public boolean isContain(String userId) {
        if (videoItems != null) {
            return videoItems.containsKey(userId);
        }
        return false;
    }

    @Override
    public void onNoneSpeaking(String userId) {
        SingleVideoItem item = videoItems.get(userId);
        if (item != null) {
            item.hideSoundIcon();
        }
    }

    @Override
    public void onSpeaking(String userId) {
        SingleVideoItem item = videoItems.get(userId);
        if (item != null)
            item.showSoundIcon();
    }

    @Override
    public void openCamera(String userId) {
        SingleVideoItem item = videoItems.get(userId);
        if (item != null)
            item.showVideo();
    }

    @Override
    public void removeVideoView(String userId) {
        // Both containers are tried because a swap may have moved the item. The stored ids are
        // left unchanged.
        SingleVideoItem item = videoItems.get(userId);
        if (item != null) {
            smallContainer.removeView(item.itemView);
            smallContainer.removeView(item.headView);
            largeContainer.removeView(item.itemView);
            largeContainer.removeView(item.headView);
            videoItems.remove(userId);
        }
    }

    /**
     * The new surface goes into whatever parent held the old one, appended after that parent's
     * other children and sized MATCH_PARENT, not the centred WRAP_CONTENT from the constructor.
     * Z-order is not re-applied here.
     */
    public void replaceSurfaceView(String userId, SurfaceView surfaceView) {
        SingleVideoItem item = videoItems.get(userId);
        if (item != null) {
            ViewGroup viewGroup = (ViewGroup) item.surfaceView.getParent();
            viewGroup.removeView(item.surfaceView);
            item.surfaceView = surfaceView;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(item.surfaceView, layoutParams);
        }
    }

    /**
     * Loads one avatar into the info container and, when a remote item exists, into its head view
     * as well. If the image view, info or device is missing, only the remote head view gets a
     * default drawable.
     */
    @Override
    public void setBabyInfo(BabyInfo info, Device device) {
        SingleVideoItem item;
        ImageView imageView = infoContainer.findViewById(R.id.video_chat_act_single_chat_iv_ic_head);
        if (imageView != null && info != null && device != null) {
            String path = null;
            if (info.path != null)//获取头像
            {
                // With no BabyInfo path, path stays null and the loader is given null, so the
                // placeholder or error image shows.
                path = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, info.path);
            }
            // The cache key changes whenever upload_time changes, so a new upload misses the cache
            // and is fetched again. For example, id "a1" with time "99" gives "a199", and a null
            // time gives just "a1".
            String md5Key = info.getBabyInfoId() + (info.upload_time == null ? "" : info.upload_time);//加载头像（每次获取最新头像）
            // Sends the ApiClient cookie with the download; the same drawable serves as
            // placeholder and error image.
            ImageLoader.getInstance().newBuilder(context)
                    .load(path)
                    .cacheKey(md5Key)
                    .headers(HeadersBuilder.create()
                            .setCookie(ApiClient.getCookieString()))
                    .placeholder(R.drawable.video_default_ic)
                    .error(R.drawable.video_default_ic)
                    .into(imageView);

            // The same image and cache key go into the remote participant's avatar.
            item = videoItems.get(smallUserId);
            if (item != null) {
                ImageLoader.getInstance().newBuilder(context)
                        .load(path)
                        .cacheKey(md5Key)
                        .headers(HeadersBuilder.create()
                                .setCookie(ApiClient.getCookieString()))
                        .placeholder(R.drawable.video_default_ic)
                        .error(R.drawable.video_default_ic)
                        .into(item.headView);
            }
        } else {
            item = videoItems.get(smallUserId);
            if (item != null) {
                if (item.headView != null)
                    item.headView.setImageResource(R.drawable.ic_default_headimg);
            }
        }

        TextView babyNameTextView = infoContainer.findViewById(R.id.video_chat_act_single_chat_tv_baby_name);
        // The nickname is set whenever a device is given, even when info is null.
        if (babyNameTextView != null && device != null) {
            babyNameTextView.setText(device.nickname);
        }
        if (infoContainer != null) {
            // Raised so the info overlay draws above both video containers.
            infoContainer.bringToFront();
        }
    }

    @Override
    public void setFamilyMembers(List<FamilyMemberEntry> members) {
        // Appends rather than replaces, then re-matches existing items against the grown list.
        familyMembers.addAll(members);
        updateItemMembers();
    }

    @Override
    public void setUserName(String userId, String loginName) {
        if (!StringHelper.isEmptyOrNullText(userId)) {
            SingleVideoItem item = videoItems.get(userId);
            if (item != null) {
                String roleName = getRoleName(loginName);
                item.setDisplayName(roleName);
            }
        }
    }

    @Override
    public void setVideoView(boolean local, String userId, String roleId, SurfaceView surfaceView) {
        // Ignores an empty id, a null surface, or an id that already has an item.
        if (!TextUtils.isEmpty(userId) && surfaceView != null && !(videoItems != null && videoItems.containsKey(userId))) {
            SingleVideoItem item = new SingleVideoItem(local, roleId, surfaceView);
            videoItems.put(userId, item);
            if (local) {
                mainUserId = userId;
                // The local item alone fills the large container, replacing whatever was there.
                largeContainer.removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                largeContainer.addView(item.itemView, params);
            } else {
                smallUserId = userId;
                // If there is no local item yet, the remote item is recorded but placed in no
                // container.
                SingleVideoItem mainUserItem = videoItems.get(mainUserId);
                if (mainUserItem != null) {
                    // The large container is emptied first so the local itemView has no parent
                    // before it is added to the small container; adding a view that still has a
                    // parent throws IllegalStateException.
                    largeContainer.removeAllViews();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    smallContainer.addView(mainUserItem.itemView, params);
                    ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    largeContainer.addView(item.itemView, params2);
                    // The small container's surface (the local one here) is set on top so it draws
                    // over the large surface.
                    item.surfaceView.setZOrderOnTop(false);
                    item.surfaceView.setZOrderMediaOverlay(false);
                    mainUserItem.surfaceView.setZOrderOnTop(true);
                    mainUserItem.surfaceView.setZOrderMediaOverlay(true);
                }
            }
            // Fills avatars for the new item and the existing ones from any family members already
            // set.
            updateItemMembers();
        }
    }

    @Override
    public void setVideoView(boolean local, String userId, String roleId, RongRTCVideoView surfaceView) {

    }

    /**
     * Matches each item's userId field, which setDisplayName may have replaced, against
     * login_name. Only the avatar is updated here, not the name.
     */
    public void updateItemMembers() {
        if (familyMembers != null && familyMembers.size() > 0) {
            for (String userId : videoItems.keySet()) {
                SingleVideoItem item = videoItems.get(userId);
                if (item != null) {
                    FamilyMemberEntry member = findFamilyMember(item.userId);
                    if (member != null) {
                        item.setMember(member);
                    }
                }
            }
        }
    }

    /**
     * mainItem here is the remote (smallUserId) item and secItem the local one. Going from true to
     * false puts the remote item back into the large container.
     */
    private void swapViews() {
        // The flag flips even when an item or surface is missing, and in that case the containers
        // stay as they were.
        if (isSwapped) {
            isSwapped = false;
            SingleVideoItem mainItem = videoItems.get(smallUserId);
            SingleVideoItem secItem = videoItems.get(mainUserId);
            if (mainItem != null && mainItem.surfaceView != null && secItem != null && secItem.surfaceView != null) {
                // Both containers are emptied before re-adding so neither itemView still has a
                // parent.
                largeContainer.removeAllViews();
                smallContainer.removeAllViews();
                ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                largeContainer.addView(mainItem.itemView, mainParams);
                ViewGroup.LayoutParams secParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                smallContainer.addView(secItem.itemView, secParams);
                // The surface now in the small container is set on top, so it draws over the large
                // one.
                secItem.surfaceView.setZOrderOnTop(true);
                secItem.surfaceView.setZOrderMediaOverlay(true);
                mainItem.surfaceView.setZOrderOnTop(false);
                mainItem.surfaceView.setZOrderMediaOverlay(false);
            }
        } else {
            isSwapped = true;
            SingleVideoItem mainItem = videoItems.get(smallUserId);
            SingleVideoItem secItem = videoItems.get(mainUserId);
            if (mainItem != null && mainItem.surfaceView != null && secItem != null && secItem.surfaceView != null) {
                // Both containers are emptied first, then the local item goes large and the remote
                // item small.
                largeContainer.removeAllViews();
                smallContainer.removeAllViews();
                ViewGroup.LayoutParams secParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                largeContainer.addView(secItem.itemView, secParams);
                ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                smallContainer.addView(mainItem.itemView, mainParams);
                mainItem.surfaceView.setZOrderOnTop(true);
                mainItem.surfaceView.setZOrderMediaOverlay(true);
                secItem.surfaceView.setZOrderOnTop(false);
                secItem.surfaceView.setZOrderMediaOverlay(false);

            }
        }
    }

    /**
     * Applies the same rule as swapViews from the current isSwapped: the surface in the small
     * container goes on top and the large one below. Items not in the map are skipped.
     */
    private void updateZOrder() {
        SingleVideoItem smallItem = videoItems.get(smallUserId);
        SingleVideoItem mainItem = videoItems.get(mainUserId);
        if (isSwapped) {
            if (smallItem != null) {
                smallItem.surfaceView.setZOrderMediaOverlay(true);
                smallItem.surfaceView.setZOrderOnTop(true);
            }
            if (mainItem != null) {
                mainItem.surfaceView.setZOrderOnTop(false);
                mainItem.surfaceView.setZOrderMediaOverlay(false);
            }
        } else {
            if (smallItem != null) {
                smallItem.surfaceView.setZOrderMediaOverlay(false);
                smallItem.surfaceView.setZOrderOnTop(false);
            }
            if (mainItem != null) {
                mainItem.surfaceView.setZOrderOnTop(true);
                mainItem.surfaceView.setZOrderMediaOverlay(true);
            }
        }
    }
}
