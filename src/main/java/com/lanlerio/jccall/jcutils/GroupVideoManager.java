/*
 * Keeps one tile per call participant inside a VideoViewLayout and switches each tile between that
 * participant's live SurfaceView and an inflated placeholder with avatar, name and speaking icon.
 * Tiles are found through a HashMap keyed by call user id. A parallel list fixes their order, and
 * a tile's list index is the child position used on every addView. init supplies the context, the
 * user needed for avatar loading, the layout and an empty family member list, while the
 * constructor only creates the map and list. Family members passed in later are matched to
 * existing tiles by updateMembers, and tapping a live video toggles the layout's zoom onto that
 * tile.
 */
package com.lanlerio.jccall.jcutils;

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
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoViewLayout;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupVideoManager implements IVideoViewManager {

    /**
     * One participant's tile: the live video view plus a placeholder inflated from a layout
     * resource. It reads the outer context and videoLayout, so it can only be built after init.
     */
    public class GroupVideoItem {
        boolean isLocal;
        /**
         * The live video view. addAndReplaceVideoView and replaceSurfaceView swap it in place, so
         * the click listener reads the field at click time through GroupVideoItem.this.view rather
         * than keeping the constructor argument.
         */
        View view;
        FrameLayout itemLayout;
        ImageView headView, soundView;
        TextView nameView;
        FamilyMemberEntry member;
        View.OnClickListener clickListener;
        /**
         * Holds the roleId the callers pass in, not the map key; closeCamera uses it for the
         * family-member lookup.
         */
        String userId;
        /**
         * True only while this tile is the layout's zoom target; the click listener and resetZoom
         * keep it in step with the layout.
         */
        boolean isZoomed;

        public GroupVideoItem(boolean isLocal, View view, String userId) {
            this.isLocal = isLocal;
            this.view = view;
            this.userId = userId;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent so the manager can later add it to videoLayout at the tile's
            // list position.
            itemLayout = (FrameLayout) inflater.inflate(R.layout.act_video_chat_group_view_item, null, false);
            headView = itemLayout.findViewById(R.id.act_video_chat_group_view_item_iv_head_portrait);
            soundView = itemLayout.findViewById(R.id.act_video_chat_group_view_item_iv_sound);
            nameView = itemLayout.findViewById(R.id.act_video_chat_group_view_item_tv_user_name);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a zoomed tile clears the zoom, and any other tap makes this tile
                    // the zoom target.
                    if (isZoomed) {
                        isZoomed = false;
                        videoLayout.clearZoomIn();
                    } else {
                        isZoomed = true;
                        videoLayout.setZoomInView(GroupVideoItem.this.view);
                        // Moved to the end of the child order so the zoomed tile draws above the
                        // other tiles.
                        videoLayout.bringChildToFront(GroupVideoItem.this.view);
                    }
                    // Both a layout pass and a redraw are requested so the zoom change shows on
                    // screen.
                    videoLayout.requestLayout();
                    videoLayout.postInvalidate();
                }
            };
            this.view.setOnClickListener(clickListener);
            // The raw id is shown until setDisplayName or setUserName replaces it.
            nameView.setText(userId);
        }

        /**
         * Loads the member's avatar path into the placeholder with a circle transform. It is
         * skipped when no member matched or init received no user, which leaves the layout's
         * default image.
         */
        private void loadHead(FamilyMemberEntry member) {
            if (member != null) {
                if (user != null)
                    GlideImageLoader.loadUserAvatarTransformed(context, member.path, user, headView, new GlideCircleTransform(context));
            }
        }

        public void hideSoundIcon() {
            if (soundView != null)
                soundView.setVisibility(View.INVISIBLE);
        }

        public void showSoundIcon() {
            if (soundView != null) {
                soundView.setVisibility(View.VISIBLE);
                // Raised within the FrameLayout so the icon draws over the avatar.
                itemLayout.bringChildToFront(soundView);
            }
        }

        /**
         * Clears the layout zoom only if this tile holds it, then redraws either way. It is called
         * after each camera switch because the zoomed view may just have left the layout.
         */
        public void resetZoom() {
            if (isZoomed) {
                isZoomed = false;
                videoLayout.clearZoomIn();
            }
            videoLayout.postInvalidate();
            videoLayout.invalidate();
        }

        public void setMember(FamilyMemberEntry entry) {
            member = entry;
            loadHead(entry);
        }

        public void setDisplayName(String name) {
            if (nameView != null)
                nameView.setText(name);
        }
    }

    private Context context;
    private VideoViewLayout videoLayout;
    /**
     * Join order of the tiles. With tiles A, B and C added in that order, indexOf gives C child
     * index 2 in the layout.
     */
    private List<GroupVideoItem> itemList;
    /**
     * Keyed by the call user id, not the roleId stored in the item.
     */
    private HashMap<String, GroupVideoItem> itemMap;
    private List<FamilyMemberEntry> familyMembers;
    private User user;

    public GroupVideoManager() {
        itemMap = new HashMap<>();
        itemList = new ArrayList<>();
    }

    @Override
    public void addAndReplaceVideoView(boolean isLocal, String userId, String roleId, RongRTCVideoView surfaceView, boolean openVideo) {

    }

    /**
     * Creates or updates the tile for userId. It then shows either the SurfaceView (openVideo
     * true) or the placeholder at the tile's list position.
     */
    @Override
    public void addAndReplaceVideoView(boolean isLocal, String userId, String roleId, SurfaceView surfaceView, boolean openVideo) {
        GroupVideoItem item;
        if (videoLayout == null) {
            LogHelper.error("GroupVideoViewManger 未初始化！");
            return;
        }
        // For a known user only the surface changes. The old one leaves the layout first so the
        // layout never holds both the old and the new surface.
        if (isContain(userId)) {
            item = itemMap.get(userId);
            videoLayout.removeView(item.view);
            item.view = surfaceView;
        } else {
            // The tile's name and its family-member lookup both start from roleId.
            item = new GroupVideoItem(isLocal, surfaceView, roleId);
            FamilyMemberEntry member = findFamilyMember(roleId);
            item.setMember(member);
            itemMap.put(userId, item);
            itemList.add(item);
            // Passes roleId as the login name, so the initial name becomes that member's role name
            // or the fixed fallback text.
            setUserName(userId, roleId);
        }

        if (openVideo) {
            // Removes the other view of the pair first so only one of them stays in the layout.
            // ViewGroup.removeView does nothing for a view that is not a child.
            videoLayout.removeView(item.itemLayout);
            videoLayout.addView(item.view, itemList.indexOf(item));
            // Set again because the surface may be newer than the one the constructor registered.
            if (item.clickListener != null)
                item.view.setOnClickListener(item.clickListener);
        } else {
            videoLayout.removeView(item.view);
            videoLayout.addView(item.itemLayout, itemList.indexOf(item));
        }
        videoLayout.requestLayout();
    }

    /**
     * Empties the layout and all three collections but keeps context, user and layout, so tiles
     * can be added again without a new init.
     */
    @Override
    public void clear() {
        if (videoLayout != null)
            videoLayout.removeAllViews();
        if (itemMap != null)
            itemMap.clear();
        if (familyMembers != null)
            familyMembers.clear();
        if (itemList != null)
            itemList.clear();
    }

    /**
     * Swaps the tile's live view for its placeholder. If the tile still has no member, it fills
     * the avatar and name from the family members.
     */
    @Override
    public void closeCamera(String userId) {
        GroupVideoItem item = itemMap.get(userId);
        if (item != null) {
            videoLayout.removeView(item.view);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (item.member == null) {
                FamilyMemberEntry entry = findFamilyMember(item.userId);
                if (entry != null) {
                    item.setMember(entry);
                    item.setDisplayName(entry.rolename);
                }
            }
            // Re-added at the tile's list index so the tile keeps its slot among the others.
            videoLayout.addView(item.itemLayout, itemList.indexOf(item), layoutParams);
            item.resetZoom();
            if (item.itemLayout != null) {
                // While the layout is zoomed the placeholder stays invisible. This check runs
                // after resetZoom, so this tile's own zoom has already been cleared by then.
                if (videoLayout.isZoomIn()) {
                    item.itemLayout.setVisibility(View.INVISIBLE);
                } else {
                    item.itemLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Linear search on login_name. It returns null for an empty id or when nothing matches, and it
     * iterates the list created in init.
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
                    // The empty-name check sits inside the loop. Either way an empty name ends
                    // with the fallback text.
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

    }

    @Override
    public void init(Context context, ViewGroup container, User user) {
        this.context = context;
        this.user = user;
        // The cast throws ClassCastException unless the container is a VideoViewLayout.
        videoLayout = (VideoViewLayout) container;
        familyMembers = new ArrayList<>();
    }

    @Override
    public boolean isContain(String userId) {
        if (itemMap != null) {
            return itemMap.containsKey(userId);
        }
        return false;
    }

    @Override
    public void onNoneSpeaking(String userId) {
        // Ids without a tile are ignored.
        if (itemMap.containsKey(userId)) {
            GroupVideoItem item = itemMap.get(userId);
            if (item != null) {
                item.hideSoundIcon();
            }
        }
    }

    @Override
    public void onSpeaking(String userId) {
        if (itemMap.containsKey(userId)) {
            GroupVideoItem item = itemMap.get(userId);
            if (item != null) {
                item.showSoundIcon();
            }
        }
    }

    /**
     * Does the reverse of closeCamera: the placeholder leaves the layout and the live view returns
     * at the tile's list index.
     */
    @Override
    public void openCamera(String userId) {
        GroupVideoItem item = itemMap.get(userId);
        if (item != null) {
            videoLayout.removeView(item.itemLayout);
            videoLayout.addView(item.view, itemList.indexOf(item));
            if (item.view != null) {
                // While the layout is zoomed the returning view stays invisible, so it does not
                // show over the zoomed tile.
                if (videoLayout.isZoomIn()) {
                    item.view.setVisibility(View.INVISIBLE);

                } else {
                    item.view.setVisibility(View.VISIBLE);
                }
                // Re-applied because the view may have been replaced since the listener was last
                // set.
                if (item.clickListener != null)
                    item.view.setOnClickListener(item.clickListener);
            }
            item.resetZoom();
        }
    }

    @Override
    public void removeVideoView(String userId) {
        if (!TextUtils.isEmpty(userId) && itemMap.containsKey(userId)) {
            GroupVideoItem item = itemMap.get(userId);
            if (item != null) {
                if (videoLayout != null) {
                    // The zoom is cleared first because its target may be one of this tile's
                    // views.
                    videoLayout.clearZoomIn();
                    videoLayout.removeView(item.view);
                    videoLayout.removeView(item.itemLayout);
                }
            }
            // Later tiles move down one list index. For example, removing B from A, B, C gives C
            // index 1.
            itemMap.remove(userId);
            itemList.remove(item);
        }
    }

    /**
     * Ids without a tile are ignored. The new surface has no click listener until openCamera or
     * addAndReplaceVideoView sets one.
     */
    public void replaceSurfaceView(String userId, SurfaceView surfaceView) {
        GroupVideoItem item = itemMap.get(userId);
        if (item != null) {
            // The old surface leaves the layout. The layout shows the new surface after the next
            // openCamera or addAndReplaceVideoView.
            if (videoLayout != null)
                videoLayout.removeView(item.view);
            item.view = surfaceView;
        }
    }

    @Override
    public void setBabyInfo(BabyInfo info, Device device) {

    }

    @Override
    public void setFamilyMembers(List<FamilyMemberEntry> members) {
        // Appends rather than replaces, so repeated calls can add duplicates; findFamilyMember
        // returns the first match.
        familyMembers.addAll(members);
        updateMembers();
    }

    @Override
    public void setUserName(String userId, String loginName) {
        if (!StringHelper.isEmptyOrNullText(userId)) {
            GroupVideoItem item = itemMap.get(userId);
            if (item != null) {
                // Runs loginName through getRoleName, so an unmatched name shows the fallback text
                // rather than the id.
                String roleName = getRoleName(loginName);
                item.setDisplayName(roleName);
            }
        }
    }

    /**
     * Adds a new live-video tile only. An empty id, a null surface or an id that already has a
     * tile leaves everything unchanged, unlike addAndReplaceVideoView.
     */
    @Override
    public void setVideoView(boolean local, String userId, String roleId, SurfaceView surfaceView) {
        if (!TextUtils.isEmpty(userId) && surfaceView != null) {
            if (itemMap != null && itemMap.containsKey(userId)) {
                return;
            }
            FamilyMemberEntry member = findFamilyMember(roleId);
            GroupVideoItem item = new GroupVideoItem(local, surfaceView, roleId);
            item.setMember(member);
            itemList.add(item);
            itemMap.put(userId, item);
            if (videoLayout == null) {
                LogHelper.error("GroupVideoViewManger 未初始化！");
                return;
            }
            // The new tile is last in the list, so it is also added as the last of the indexed
            // children.
            videoLayout.addView(item.view, itemList.indexOf(item));
            videoLayout.requestLayout();
        }
    }

    @Override
    public void setVideoView(boolean local, String userId, String roleId, RongRTCVideoView surfaceView) {

    }

    /**
     * Matches the map key (the call user id) against login_name, whereas tile creation matched
     * roleId. Tiles without a match keep their avatar and name, and an empty family list makes
     * this do nothing.
     */
    public void updateMembers() {
        if (familyMembers != null && familyMembers.size() > 0) {
            for (String userId : itemMap.keySet()) {
                GroupVideoItem item = itemMap.get(userId);
                if (item != null) {
                    FamilyMemberEntry member = findFamilyMember(userId);
                    if (member != null) {
                        item.setMember(member);
                        item.setDisplayName(member.rolename);
                    }
                }
            }
        }
    }
}
