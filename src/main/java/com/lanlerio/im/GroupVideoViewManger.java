/*
 * Keeps one tile per participant key inside a VideoViewLayout. Each key maps to a ViewHolder that
 * owns the live video view plus an inflated placeholder frame with avatar, name and speaking icon.
 * The holder's position in listIndex is the child index used whenever video and placeholder are
 * swapped, so each tile keeps its slot. Family members, matched by login name, supply role names
 * and avatars. init must run first, because it creates familyMembers and sets the context and
 * layout the holders use. Tapping a tile toggles a zoomed view in the layout.
 */
package com.lanlerio.im;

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
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GroupVideoViewManger implements IVideoViewManager {

    private Context context;
    /**
     * Participant key to holder; the keys are the ones passed to setVideoView, openCamera and the
     * other key-based methods.
     */
    private HashMap<String, ViewHolder> viewContainer;
    /**
     * Null until init, then appended to by setFamilyMembers; clear empties it but keeps the list
     * object.
     */
    private List<FamilyMemberEntry> familyMembers;

    private VideoViewLayout videoViewLayout;

    private User mUser;

    public GroupVideoViewManger() {
        viewContainer = new HashMap<>();
        listIndex = new ArrayList<>();
    }

    /**
     * Holders in insertion order; indexOf(holder) is the child index given to addView. Example:
     * after A, B and C are added, closeCamera on B puts B's placeholder at index 1.
     */
    private List<ViewHolder> listIndex;

    /**
     * Reapplies member data to every holder whose userName matches a login_name; does nothing when
     * there are no members.
     */
    public void notifyDataChange() {
        if (familyMembers == null) {
            return;
        }

        if (familyMembers.size() <= 0) {
            return;
        }

        Set<String> keys = viewContainer.keySet();
        for (String key : keys) {
            ViewHolder holder = viewContainer.get(key);
            if (holder != null) {
                FamilyMemberEntry temp = getFamilyMemberEntry(holder.userName);
                if (temp != null) {
                    holder.setBean(temp);
                }
            }
        }
    }

    /**
     * Linear search returning the first entry whose login_name equals the key; returns null for an
     * empty key or no match.
     */
    private FamilyMemberEntry getFamilyMemberEntry(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        FamilyMemberEntry temp = null;
        for (FamilyMemberEntry entry : familyMembers) {
            if (entry != null) {
                if (key.equals(entry.login_name)) {
                    temp = entry;
                    break;
                }
            }
        }
        return temp;
    }

    @Override
    public void clear() {
        if (videoViewLayout != null) {
            videoViewLayout.removeAllViews();
        }

        if (viewContainer != null) {
            viewContainer.clear();
        }

        if (familyMembers != null) {
            familyMembers.clear();
        }

        if (listIndex != null) {
            listIndex.clear();
        }
    }

    @Override
    public void setFamilyMembers(List<FamilyMemberEntry> familyMembers) {
        // Appends rather than replaces, so calling it twice duplicates entries; lookups take the
        // first match. Throws if init has not run, because familyMembers is still null.
        this.familyMembers.addAll(familyMembers);
        notifyDataChange();
    }

    @Override
    public void init(Context context, ViewGroup videoViewLayout, User serverEntry) {
        this.context = context;
        this.mUser = serverEntry;
        // The passed ViewGroup must be a VideoViewLayout, or this cast throws.
        this.videoViewLayout = (VideoViewLayout) videoViewLayout;
        this.familyMembers = new ArrayList<>();
    }

    @Override
    public void openCamera(String key) {
        ViewHolder holder = viewContainer.get(key);
        if (holder != null) {
            videoViewLayout.removeView(holder.videoHolder);
            videoViewLayout.addView(holder.videoView, listIndex.indexOf(holder));
            if(holder.videoView != null){
                if(videoViewLayout.isZoomIn()){
                    holder.videoView.setVisibility(View.INVISIBLE);
                }else{
                    holder.videoView.setVisibility(View.VISIBLE);
                }
            }
            holder.resetView();
        }
    }

    @Override
    public void closeCamera(String key) {
        ViewHolder holder = viewContainer.get(key);
        // Mirror of openCamera: the placeholder takes the video's slot and is centered, filling
        // the parent.
        if (holder != null) {
            videoViewLayout.removeView(holder.videoView);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoViewLayout.addView(holder.videoHolder, listIndex.indexOf(holder), lp);
            if(null != holder.videoHolder){
                if(videoViewLayout.isZoomIn()){
                    holder.videoHolder.setVisibility(View.INVISIBLE);
                }else{
                    holder.videoHolder.setVisibility(View.VISIBLE);
                }
            }
            holder.resetView();
        }
    }

    @Override
    public void onSpeaking(String key) {
        // Unknown keys are ignored. The speaking icon shows only inside the placeholder frame.
        if (viewContainer.containsKey(key)) {
            ViewHolder holder = viewContainer.get(key);
            if (holder != null) {
                holder.onVoices();
            }
        }
    }

    @Override
    public void onNoneSpeaking(String key) {
        if (viewContainer.containsKey(key)) {
            ViewHolder holder = viewContainer.get(key);
            if (holder != null) {
                holder.onNOVoices();
            }
        }
    }

    @Override
    public void setBabyInfo(BabyInfo info, Device device) {
        //do nothing
    }

    @Override
    public void hideBabyInfo() {
        //do nothing
    }

    /**
     * The SurfaceView overloads do nothing here; this manager works only with RongRTCVideoView
     * tiles.
     */
    @Override
    public void setVideoView(boolean isSelf, String key, String name, SurfaceView view) {
    }

    @Override
    public void addAndReplaceVideoView(boolean isSelf, String key, String name, SurfaceView videoView, boolean isReplace) {
    }

    /**
     * Adds a new tile showing live video. It ignores an empty key, a null view and a key already
     * present.
     */
    @Override
    public void setVideoView(boolean isSelf, String key, String name, RongRTCVideoView view) {
        if (TextUtils.isEmpty(key) || view == null) {
            return;
        }
        if (viewContainer != null && viewContainer.containsKey(key)) {
            return;
        }
        FamilyMemberEntry temp = getFamilyMemberEntry(name);
        ViewHolder holder = new ViewHolder(isSelf, view, name);
        if (temp != null) {
            holder.setBean(temp);
        }
        // The holder is registered before the layout check, so a later call with this key finds it
        // even if it was never added to the layout.
        listIndex.add(holder);
        viewContainer.put(key, holder);
        // Without init only the log is written; the map and the list still keep the holder.
        if (videoViewLayout == null) {
            LogHelper.error("GroupVideoViewManger " + "\u672a\u521d\u59cb\u5316\uff01");
            return;
        }
        videoViewLayout.addView(holder.videoView, listIndex.indexOf(holder));
        videoViewLayout.requestLayout();
    }

    @Override
    public void addAndReplaceVideoView(boolean isSelf, String key, String name, RongRTCVideoView videoView, boolean isReplace) {
        if (videoViewLayout == null) {
            LogHelper.error("GroupVideoViewManger " + "\u672a\u521d\u59cb\u5316\uff01");
            return;
        }
        ViewHolder holder;
        if (isContain(key)) {
            holder = viewContainer.get(key);
            videoViewLayout.removeView(holder.videoView);
            holder.videoView = videoView;
            holder.videoView.setOnClickListener(holder.listener);
        } else {
            holder = new ViewHolder(isSelf, videoView, name);
            viewContainer.put(key, holder);
            listIndex.add(holder);
        }
        if (isReplace) {
            videoViewLayout.removeView(holder.videoHolder);
            videoViewLayout.addView(holder.videoView, listIndex.indexOf(holder));
        } else {
            // Both views are removed first so the placeholder is never added while already
            // attached.
            videoViewLayout.removeView(holder.videoView);
            videoViewLayout.removeView(holder.videoHolder);
            videoViewLayout.addView(holder.videoHolder, listIndex.indexOf(holder));
        }
        videoViewLayout.requestLayout();
    }

    @Override
    public void removeVideoView(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (viewContainer.containsKey(key)) {
            ViewHolder holder = viewContainer.get(key);
            if (holder != null) {
                if (videoViewLayout != null) {
                    videoViewLayout.clearZoomIn();
                    videoViewLayout.removeView(holder.videoView);
                    videoViewLayout.removeView(holder.videoHolder);
                }
            }
            viewContainer.remove(key);
            listIndex.remove(holder);
        }
    }

    @Override
    public boolean isContain(String key) {
        if (viewContainer != null) {
            return viewContainer.containsKey(key);
        }
        return false;
    }

    @Override
    public void setUserName(String key, String name) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ViewHolder holder = viewContainer.get(key);
        if (holder != null) {
            holder.setUserName(getRoleName(name));
        }
    }

    /**
     * Returns the rolename of the first entry whose login_name matches. An empty loginName, an
     * empty list or no match returns the input unchanged.
     */
    private String getRoleName(String loginName) {
        if (familyMembers == null || familyMembers.isEmpty()) {
            return loginName;
        }
        for (FamilyMemberEntry entry : familyMembers) {
            if (entry != null) {
                if (TextUtils.isEmpty(loginName)) {
                    continue;
                }
                if (loginName.equals(entry.login_name)) {
                    return entry.rolename;
                }
            }
        }
        return loginName;
    }

    public int getSize() {
        if (viewContainer != null) {
            return viewContainer.size();
        }
        return 0;
    }

    /**
     * One participant's views. videoView is the live video; videoHolder is a placeholder inflated
     * from act_video_chat_view_item, with avatar, sound icon and name.
     */
    public class ViewHolder {
        boolean isSelf;
        View videoView;
        FrameLayout videoHolder;
        ImageView ivVoices, ivHeadPortrait;
        TextView tvName;
        String userName;

        public ViewHolder(boolean isSelf, View videoView, String userName) {
            this.isSelf = isSelf;
            this.videoView = videoView;
            this.userName = userName;
            // Uses the outer context, so holders can only be built after init has set it.
            videoHolder = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.act_video_chat_view_item, null, false);
            ivHeadPortrait = videoHolder.findViewById(R.id.act_video_chat_view_item_iv_head_portrait);
            ivVoices = videoHolder.findViewById(R.id.act_video_chat_view_item_iv_sound);
            tvName = videoHolder.findViewById(R.id.act_video_chat_view_item_tv_user_name);
            this.videoView.setOnClickListener(listener);
            tvName.setText(userName);
        }

        /**
         * True while this holder's video is the layout's zoomed view.
         */
        boolean isZoomIn;

        /**
         * Drops zoom only if this holder owned it, then forces a redraw after its views were
         * swapped.
         */
        public void resetView() {
            if (isZoomIn) {
                isZoomIn = false;
                videoViewLayout.clearZoomIn();
            }
            videoViewLayout.postInvalidate();
            videoViewLayout.invalidate();
        }

        /**
         * Toggles zoom for this tile. It reads videoView when clicked, so after
         * addAndReplaceVideoView it zooms the new view.
         */
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ViewHolder.this.isZoomIn) {
                    ViewHolder.this.isZoomIn = false;
                    getOuter().videoViewLayout.clearZoomIn();
                } else {
                    ViewHolder.this.isZoomIn = true;
                    getOuter().videoViewLayout.setZoomInView(videoView);
                    videoViewLayout.bringChildToFront(videoView);
                }
                videoViewLayout.requestLayout();
                videoViewLayout.postInvalidate();
            }
        };

        final GroupVideoViewManger getOuter() {
            return GroupVideoViewManger.this;
        }

        FamilyMemberEntry bean;

        /**
         * Loads the avatar and replaces the shown name with the role name; a null bean is only
         * stored.
         */
        public void setBean(FamilyMemberEntry bean) {
            this.bean = bean;
            setIvHeadPortrait(bean);
            if (bean != null) {
                setUserName(bean.rolename);
            }
        }

        /**
         * Skipped while mUser is null, that is before init. The image is loaded for the
         * application's current user, not for mUser.
         */
        private void setIvHeadPortrait(FamilyMemberEntry bean) {
            if (bean == null) {
                return;
            }
            if (mUser == null) {
                return;
            }
            User user = AQSHApplication.getInstance().getCurrentUser();

            GlideImageLoader.loadUserImage(context, bean.path, user, ivHeadPortrait, R.drawable.video_default_ic, R.drawable.video_default_ic, new GlideCircleTransform(context));
        }

        public void setUserName(String userName) {
            this.userName = userName;
            if (tvName != null) {
                tvName.setText(userName);
            }
        }

        /**
         * The sound icon is brought to the front of the placeholder so it draws over the avatar
         * and name.
         */
        public void onVoices() {
            if (ivVoices != null) {
                ivVoices.setVisibility(View.VISIBLE);
                videoHolder.bringChildToFront(ivVoices);
            }
        }

        public void onNOVoices() {
            if (ivVoices != null) {
                ivVoices.setVisibility(View.INVISIBLE);
            }
        }
    }
}
