/*
 * Binds chat messages to RecyclerView rows through a multi-type quick adapter: each
 * ChatMessageItem's type selects the left or right layout. convert fills a row with an optional
 * timestamp, a name and avatar, a transfer-status icon and a body that is text, a picture or a
 * voice clip. What the adapter can't know itself comes from the AdapterCallback given by the
 * owner: the own id, name and user, peer names and avatars, the emoji setting and the playing
 * voice position. Picture loads share one Glide RequestManager, and each image view keeps its
 * pending target in a tag so that a recycled row cancels the earlier load.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.emoji.Emoji;
import com.lanlerio.aqsh.utils.glide.GlideRoundTransform;
import com.lanlerio.aqsh.utils.glide.GlideTarget;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;
import app.api.ApiClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

class ChatMessageAdapter extends BaseMultiItemQuickAdapter<ChatMessageItem, BaseViewHolder> {

    private AdapterCallback callback;
    private SimpleDateFormat dateFormat;
    private RequestManager glideManager;
    private Transformation roundTransform;
    private Context context;
    /**
     * Cached result of the local avatar file check: -1 not yet checked, 1 the file existed, 0 it
     * did not; the first check decides every later bind of this adapter.
     */
    private int localFileState = -1;

    ChatMessageAdapter(Context context, List<ChatMessageItem> data, AdapterCallback callback) {
        super(data);
        this.context = context;
        this.callback = callback;

        addItemType(ChatMessageItem.TYPE_LEFT,
                R.layout.device_item_chat_left);
        addItemType(ChatMessageItem.TYPE_RIGHT,
                R.layout.device_item_chat_right);

        dateFormat = DateUtils2.createDateFormatWithContext("MM-dd HH:mm", AQSHApplication.getInstance());
        glideManager = GlideImageLoader.getRequestManager(context);
        roundTransform = new GlideRoundTransform(context, 16);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ChatMessageItem item) {

        final ChatMessage message = item.message;

        final int position = helper.getAdapterPosition();

        // Rows already removed report NO_POSITION (-1); binding stops because the neighbour lookup
        // below needs a valid index.
        if (position == -1) {
            return;
        }

        boolean showTime;
        // A timestamp heads the first row and any row more than two minutes from the row before
        // it, in either direction; e.g. 10:00:00 then 10:03:00 gives 180000 ms, above 120000, so
        // the second row shows its time.
        if (position <= 0) {
            showTime = true;
        } else if (Math.abs(mData.get(position - 1).message.date.getTime() - message.date.getTime()) > 2 * 60 * 1000) {
            showTime = true;
        } else {
            showTime = false;
        }

        // Clicks on reload and on the bubble container, and long clicks on the container, go to
        // the item-child listeners the owner registers on the adapter.
        helper.addOnClickListener(R.id.reload).addOnClickListener(R.id.container)
                .addOnLongClickListener(R.id.container);

        helper.z(R.id.date, showTime);
        if (showTime) {
            helper.setText(R.id.date, dateFormat.format(DateUtils2.addTimeZoneOffset(message.date)));
        }

        // 设置头像
        ImageView avatar = helper.getView(R.id.head_img);
        ImageView image = helper.getView(R.id.img);
        // Messages whose sender equals the callback's own id use the own name and avatar; all
        // other messages take name and avatar per message from the callback.
        if (message.from.equals(callback.getSelfId())) {

            helper.setText(R.id.tv_name, callback.getSelfName());

            User selfUser = callback.getSelfUser();
            if (selfUser != null) {
                String avatarUrl;
                boolean useLocal = false;
                // The local avatar path is used only when checkLocalAvatar accepts it; otherwise
                // the URL is built from the current device's did and the user's server path, which
                // needs mContext to be a BaseActivity.
                if (!TextUtils.isEmpty(selfUser.local)) {
                    useLocal = checkLocalAvatar(selfUser.local, selfUser);
                }
                if (useLocal) {
                    avatarUrl = selfUser.local;
                } else {
                    avatarUrl = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), ((BaseActivity) mContext).getApp().getCurrentDevice().did, selfUser.path);
                }
                // The signature joins userId with upload_time (empty when null), and the request
                // carries the API cookie header.
                ImageLoader.getInstance()
                        .newBuilder(context)
                        .setUrl(avatarUrl)
                        .setDiskCache(true)
                        .setSignature(selfUser.userId + (selfUser.upload_time==null?"":selfUser.upload_time))
                        .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                        .setSkipMemoryCache(false)
                        .setPlaceholder(R.drawable.chat_icon_bg_teacher)
                        .setErrorRes(R.drawable.chat_icon_bg_teacher)
                        .into(avatar);
            }
        } else {
            helper.setText(R.id.tv_name, callback.getPeerName(message));
            ImageLoader.getInstance()
                    .newBuilder(context)
                    .setUrl(callback.getPeerAvatar(message))
                    .setSignature(callback.getPeerAvatarKey(message))
                    .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                    .setDiskCache(true)
                    .setPlaceholder(R.drawable.ic_default_headimg)
                    .setErrorRes(R.drawable.ic_default_headimg)
                    .into(avatar);
        }

        if (helper.getView(R.id.unread) != null) {
            helper.z(R.id.unread, message.isUnRead == 1);
        }

        ImageView reload = helper.getView(R.id.reload);
        ImageView playAnim = helper.getView(R.id.play);
        // Rows are recycled, so a rotation started for an earlier row in transfer would keep
        // running on this view unless both animations are cleared first.
        reload.clearAnimation();
        playAnim.clearAnimation();
        if (message.status == 3) {
            // 正在传输内容
            reload.setVisibility(View.VISIBLE);
            // 更换drawable为旋转的图标
            reload.setImageResource(R.drawable.euc);

            Animation rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
            reload.setAnimation(rotate);
            rotate.start();
        } else if (message.status == 2) {
            // 发送失败，请重试
            reload.setVisibility(View.VISIBLE);
            // 更换drawable为重试图标
            reload.setImageResource(R.drawable.goh);

        } else {
            // 发送成功或者是接收到内容
            reload.setVisibility(View.GONE);

        }

        // The tag under R.id.img holds the Glide target of this view's previous picture load;
        // clearing it cancels that request so an old picture can't land in a reused row.
        Object previousTarget = image.getTag(R.id.img);
        if (previousTarget instanceof GlideTarget) {
            glideManager.clear((GlideTarget) previousTarget);
            image.setTag(R.id.img, null);
        }

        // 是文本
        View container = helper.getView(R.id.container);
        if (message.flag == ChatMessage.FLAG.TEXT) {

            helper.z(R.id.length, false);
            helper.z(R.id.play, false);
            helper.z(R.id.img, false);
            helper.z(com.bytedance.R.id.content, true);

            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, which replaces a fixed width that a voice
            // message may have set on this recycled container.
            container.getLayoutParams().width = -2;

            String content = message.content;
            // 是否开启emoji
            if (callback.isEmojiEnabled()) {
                TextView textView = helper.getView(com.bytedance.R.id.content);
                Emoji.setEmojiText(content, context, textView);
            } else {
                helper.setText(com.bytedance.R.id.content, content);
            }
        }
        // 是图片
        else if (message.flag == ChatMessage.FLAG.PICTURE) {
            helper.z(R.id.length, false);
            helper.z(R.id.play, false);
            helper.z(com.bytedance.R.id.content, false);
            helper.z(R.id.img, true);

            container.getLayoutParams().width = -2;


            image.setTag(R.id.img, GlideImageLoader
                    .createRequestBuilder(glideManager,
                            message.content,
                            roundTransform,
                            R.drawable.aio_image_fail_round,
                            R.drawable.aio_image_fail_round)
                    .into(new GlideTarget() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ViewGroup.LayoutParams params = image.getLayoutParams();
                            if (resource != null) {
                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();
                                // The longer side gets the max chat image width and the other side
                                // is scaled to keep the aspect ratio, multiplying before dividing;
                                // e.g. 800x400 gives width = max and height = max*400/800, half of
                                // it.
                                if (width > height) {
                                    params.width = context.getResources().getDimensionPixelOffset(R.dimen.device_max_chat_img_width);
                                    params.height = params.width * height / width;
                                } else {
                                    params.height = context.getResources().getDimensionPixelOffset(R.dimen.device_max_chat_img_width);
                                    params.width = params.height * width / height;
                                }
                                image.setImageDrawable(resource);
                            } else {
                                // Without a drawable the view becomes a square of the minimum chat
                                // image width showing the failure image.
                                params.width = context.getResources().getDimensionPixelOffset(R.dimen.device_min_chat_img_width);
                                params.height = context.getResources().getDimensionPixelOffset(R.dimen.device_min_chat_img_width);
                                image.setImageResource(R.drawable.aio_image_fail_round);
                            }
                            image.setLayoutParams(params);
                        }
                    }));
        }
        // 语音
        else {
            helper.z(com.bytedance.R.id.content, false);
            helper.z(R.id.img, false);
            helper.z(R.id.length, true);
            helper.z(R.id.play, true);

            // The play icon's frame animation is reset after the next layout: it returns to frame
            // 0 and restarts only when this row's adapter position equals the callback's playing
            // position, and -1 never restarts it. The listener removes itself after one run, using
            // the older removal call before Jelly Bean.
            playAnim.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AnimationDrawable drawable = (AnimationDrawable) playAnim.getBackground();
                    if (drawable != null) {
                        drawable.stop();
                        drawable.selectDrawable(0);

                        if (callback.getPlayingPosition() != -1 && callback.getPlayingPosition() == helper.getAdapterPosition()) {
                            drawable.start();
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        playAnim.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        playAnim.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });


            // The 15000 ms cap is written back into the message itself; seconds are then rounded
            // up, so 4300 ms shows as 5''.
            message.length = Math.min(message.length, 15 * 1000); // 最大是15秒
            int length = (int) Math.ceil(message.length / 1000f);
            helper.setText(R.id.length, String.format(Locale.getDefault(), "%d''", length));

            int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.device_chat_voice_max_length);
            int minWidth = context.getResources().getDimensionPixelSize(R.dimen.device_chat_voice_min_length);
            // Clips of 3 s or more widen the bubble linearly by length/15 of the span above
            // minWidth, so 15 s reaches maxWidth and 5 s sits a third of the way; shorter clips
            // keep minWidth.
            if (length > 2) {
                container.getLayoutParams().width = (int) ((maxWidth - minWidth) / 15.0f * length + minWidth);
            } else {
                container.getLayoutParams().width = minWidth;
            }

        }
    }

    /**
     * Returns true for the marker "not_in_server" without touching the disk. Otherwise the file's
     * existence is checked once and cached in localFileState, and later calls return that first
     * answer even for another path; selfUser isn't read.
     */
    private boolean checkLocalAvatar(String local, User selfUser) {

        if ("not_in_server".equals(local)) {
            LogHelper.info("ank用户头像已经不存在服务器");
            return true;
        }

        if (localFileState == -1) {
            File localFile = new File(local);
            if (localFile.exists()) {
                localFileState = 1;
            } else {
                localFileState = 0;
            }
        }

        return localFileState == 1;
    }

    /**
     * Supplies the owner-side data convert reads for each row; each method is called during
     * binding on every bind.
     */
    interface AdapterCallback {

        boolean isEmojiEnabled();

        String getPeerAvatar(ChatMessage message);

        String getPeerName(ChatMessage message);

        String getPeerAvatarKey(ChatMessage message);

        String getSelfId();

        String getSelfName();

        User getSelfUser();

        int getPlayingPosition();
    }

}
