/*
 * Binds PersonalInfoItem rows into one shared row layout, choosing for each type which label,
 * avatar and value views show and what text the value has. Rows read the User passed in by the
 * activity, replaced later through setUser. The head row's image comes from an explicit Uri, then
 * a local file, then a remote avatar, in that order. Separator rows shrink the shared root to a
 * 25dp strip, so the adapter remembers the normal row size and restores it whenever it binds any
 * other type.
 */
package com.lanlerio.aqsh.personInfo.info;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import app.api.ApiClient;
import com.lanlerio.dawoodwatches.R;

import java.io.File;
import java.util.List;

public class PersonalInfoAdapter extends BaseHKAdapter<PersonalInfoItem> {

    /**
     * Type codes stored in PersonalInfoItem.type; ofType and the activity's onResults switch on
     * the same values.
     */
    static final int HEAD_IMAGE = 1;
    static final int ACCOUNT = 2;
    static final int NAME = 3;
    static final int GENDER = 4;

    static final int PHONE = 5;
    static final int EMAIL = 6;

    public static final int VERTICAL_SEPARATOR = 7;


    private User user;
    private String did;
    /**
     * When non-null it takes priority over the user data in loadHeadImage; refreshUI sets it back
     * to null.
     */
    private Uri headImageUri;
    private int rowWidth;
    private int rowHeight;
    /**
     * Becomes true on the first separator bind, which records the inflated root width and height
     * in rowWidth and rowHeight.
     */
    private boolean rowSizeSaved;

    PersonalInfoAdapter(Context context, List<PersonalInfoItem> items, User user, String did) {
        super(context, items);
        this.user = user;
        this.did = did;
        layoutId = R.layout.recycler_item_personal_info;
    }

    private void loadHeadImage(ImageView headerView) {
        if (headImageUri != null) {
            headerView.setImageURI(headImageUri);
        } else if (user != null) {
            // The local file is used only if its path is non-empty and the file still exists. The
            // presenter sets user.local after a successful upload, so a new avatar then loads from
            // disk.
            if (!TextUtils.isEmpty(user.local) && new File(user.local).exists()) {
                GlideImageLoader.loadImageWithPlaceholder(context, user.local, headerView);
            } else {
                Device device = AQSHApplication.getInstance().getCurrentDevice();
                ImageLoader.ImageOptions options = ImageLoader.getInstance().newBuilder(context);
                // The signature is userId followed by upload_time, or by nothing when upload_time
                // is null, so a new upload_time makes the disk-cached image stale. For user id 42
                // with no upload time the signature is "42". The request carries the ApiClient
                // cookie string as a header.
                options.setUrl((String) GlideImageLoader.getUserAvatarPath(user.path, user, device, user.userId, false))
                        .setDiskCache(true)
                        .setSignature(user.getUserId() + (user.upload_time == null ? "" : user.upload_time))
                        .setHeaders(ImageLoader.HeadersBuilder.create()
                                .setCookie(ApiClient.getCookieString()))
                        .setSkipMemoryCache(false)
                        .setPlaceholder(R.drawable.personal_info_account)
                        .setErrorRes(R.drawable.personal_info_account)
                        .into(headerView);
            }
        } else {
            headerView.setImageResource(R.drawable.personal_info_account);
        }
    }

    @Override
    protected void convert(HKViewHolder holder, PersonalInfoItem item, int position) {

        // Holders are recycled, so a holder that last showed a separator still has the 25dp
        // wrap-content params, and restoring the saved size here undoes that. Before any separator
        // has been bound no view has been shrunk, so nothing needs restoring.
        if (item.type != VERTICAL_SEPARATOR && rowSizeSaved) {
            ConstraintLayout root = holder.findView(R.id.rl_root);
            ViewGroup.LayoutParams rootLp = root.getLayoutParams();
            rootLp.width = rowWidth;
            rootLp.height = rowHeight;
            root.setLayoutParams(rootLp);
        }

        switch (item.type) {
            case HEAD_IMAGE:
                holder.enableClick(R.id.rl_root)
                        .setTextRes(R.id.item_personal_info_label, item.labelRes)
                        .setGone(R.id.item_personal_info_label, true)
                        .setGone(R.id.item_personal_info_header, true)
                        .setGone(R.id.item_personal_info_des, false)
                        .setBackgroundRes(R.id.rl_root, R.drawable.sel_common_item);

                ImageView headerView = holder.findView(R.id.item_personal_info_header);

                loadHeadImage(headerView);
                break;
            case ACCOUNT:
                holder.enableClick(R.id.rl_root)
                        .setTextRes(R.id.item_personal_info_label, item.labelRes)
                        .setText2(R.id.item_personal_info_des, user.getLoginname())
                        .setGone(R.id.item_personal_info_label, true)
                        .setGone(R.id.item_personal_info_header, false)
                        .setGone(R.id.item_personal_info_des, true)
                        .setBackgroundRes(R.id.rl_root, R.drawable.sel_common_item);
                break;

            case NAME:
                holder.enableClick(R.id.rl_root)
                        .setTextRes(R.id.item_personal_info_label, item.labelRes)
                        .setText2(R.id.item_personal_info_des, user.getGuardian())
                        .setGone(R.id.item_personal_info_label, true)
                        .setGone(R.id.item_personal_info_header, false)
                        .setGone(R.id.item_personal_info_des, true)
                        .setBackgroundRes(R.id.rl_root, R.drawable.sel_common_item);
                break;

            case GENDER:
                holder.enableClick(R.id.rl_root)
                        .setTextRes(R.id.item_personal_info_label, item.labelRes)
                        .setTextRes(R.id.item_personal_info_des, user.getSex() == 1 ? R.string.male : R.string.female)
                        .setGone(R.id.item_personal_info_label, true)
                        .setGone(R.id.item_personal_info_header, false)
                        .setGone(R.id.item_personal_info_des, true)
                        .setBackgroundRes(R.id.rl_root, R.drawable.sel_common_item);
                break;

            case PHONE:
                holder.enableClick(R.id.rl_root)
                        .setTextRes(R.id.item_personal_info_label, item.labelRes)
                        .setText2(R.id.item_personal_info_des, user.getGuardianphone())
                        .setGone(R.id.item_personal_info_label, true)
                        .setGone(R.id.item_personal_info_header, false)
                        .setGone(R.id.item_personal_info_des, true)
                        .setBackgroundRes(R.id.rl_root, R.drawable.sel_common_item);
                break;

            case EMAIL:
                holder.enableClick(R.id.rl_root)
                        .setTextRes(R.id.item_personal_info_label, item.labelRes)
                        .setText2(R.id.item_personal_info_des, user.getEmail())
                        .setGone(R.id.item_personal_info_label, true)
                        .setGone(R.id.item_personal_info_header, false)
                        .setGone(R.id.item_personal_info_des, true)
                        .setBackgroundRes(R.id.rl_root, R.drawable.sel_common_item);
                break;

            case VERTICAL_SEPARATOR:
                ConstraintLayout p = holder.findView(R.id.rl_root);
                ViewGroup.LayoutParams lp = p.getLayoutParams();
                // Only the first separator records the size, because at that point no view has
                // been shrunk yet and lp still holds the inflated row size.
                if (!rowSizeSaved) {
                    rowWidth = lp.width;
                    rowHeight = lp.height;
                    rowSizeSaved = true;
                }
                lp.height = ScreenUtils.dpToPx(context, 25.0F);
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
                lp.width = -2;
                p.setLayoutParams(lp);
                holder
                        .setBackgroundColor2(R.id.rl_root, ResourcesCompat.getColor(context.getResources(), R.color.transparent, context.getTheme()))
                        .setGone(R.id.item_personal_info_label, false)
                        .setGone(R.id.item_personal_info_header, false)
                        .setGone(R.id.item_personal_info_des, false);
                break;
        }

    }

    /**
     * Takes effect on the next bind only; the caller must notify the adapter afterwards.
     */
    public void setHeadImageUri(Uri headImageUri) {
        this.headImageUri = headImageUri;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
