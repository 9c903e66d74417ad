/*
 * Binds each family member to a row with a section header on the first two rows, a circular
 * avatar, a display name, a masked or plain account and a role. Manager mode, which the activity
 * sets before each data replacement, decides whether delete buttons are shown. Each visible delete
 * button carries its position as a tag and reports taps to the activity's listener.
 */
package com.lanlerio.aqsh.ui.fun.family;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class FamilyMemberAdapter extends BaseHKAdapter<FamilyMemberEntry> {

    /**
     * Receives delete taps; the tapped view's tag holds the row position.
     */
    public View.OnClickListener deleteClickListener;
    private User currentUser;
    /**
     * False until setManagerMode is called; it only affects rows bound after the change.
     */
    private boolean managerMode = false;

    FamilyMemberAdapter(Context ctx, List<FamilyMemberEntry> members, User currentUser, View.OnClickListener deleteClickListener) {
        super(ctx, members);
        layoutId = R.layout.item_family_member;
        this.currentUser = currentUser;
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    protected void convert(HKViewHolder holder, FamilyMemberEntry entry, int position) {
        // Row 0 is headed as the manager and row 1 as the start of the members.
        if (position == 0 || position == 1) {
            TextView sectionText = (TextView) holder.findView(R.id.tv_family_section);
            sectionText.setVisibility(View.VISIBLE);
            Drawable drawable = null;
            if (position == 0) {
                sectionText.setText(R.string.family_manager);
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_manager, context.getTheme());
            } else {
                sectionText.setText(R.string.family_members);
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_manager1, context.getTheme());
            }
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's bounds, so the bounds are first
                // set to its intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                sectionText.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            // Hidden explicitly because a recycled row may have shown a header before.
            holder.findView(R.id.tv_family_section).setVisibility(View.GONE);
        }
        GlideImageLoader.loadDeviceAvatar(context,
                entry.path, currentUser,
                (ImageView) holder.findView(R.id.iv_head_family_member),
                new GlideCircleTransform(context), AQSHApplication.getInstance().getCurrentDevice(), entry.user_id);
        ((TextView) holder.findView(R.id.tv_name_family_member)).setText(!TextUtils.isEmpty(entry.nickname) ? entry.nickname : entry.login_name);
        View delView = holder.findView(R.id.tv_del_family);
        if (managerMode) {
            // type 1 cannot be removed
            if (entry.type != 1) {
                delView.setVisibility(View.VISIBLE);
                // The activity reads this tag in onClick to find the member to delete.
                delView.setTag(position);
                delView.setOnClickListener(deleteClickListener);
            } else {
                delView.setVisibility(View.GONE);
            }
        } else {
            delView.setVisibility(View.GONE);
        }

        // Other users' valid mobile numbers are masked by replacing characters 3 to 6 with
        // asterisks, so 12300001111 shows as 123****1111. The current user's own number is shown
        // in full.
        if (!TextUtils.isEmpty(entry.login_name) && StringHelper.isValidMobile(entry.login_name) && entry.user_id != currentUser.userId) {
            StringBuilder builder = new StringBuilder(entry.login_name);
            builder.replace(3, 7, "****");
            holder.setText2(R.id.tv_account_family_member, context.getString(R.string.family_account, builder.toString()));
        } else if (!TextUtils.isEmpty(entry.login_name)) {
            holder.setText2(R.id.tv_account_family_member, context.getString(R.string.family_account, entry.login_name));
        } else {
            // Without a login name, a placeholder fills the account line.
            holder.setText2(R.id.tv_account_family_member, context.getString(R.string.family_account, context.getString(R.string.family_no_account)));
        }

        if (!TextUtils.isEmpty(entry.rolename)) {
            holder.setText2(R.id.tv_role_family_member, context.getString(R.string.family_role, entry.rolename));
        } else {
            holder.setText2(R.id.tv_role_family_member, context.getString(R.string.family_role, context.getString(R.string.family_no_role)));
        }

    }

    public void setManagerMode(boolean manager) {
        this.managerMode = manager;
    }
}
