/*
 * Lists new friend devices with an avatar, a name and a phone. The avatar is loaded from a
 * download URL built from the base URL, device id and image path, sent with the cookie header. The
 * phone number is partly masked when it passes the mobile check.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;

import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.CircleImageView;
import app.api.ApiClient;

import java.util.List;

public class NewFriendsAdapter extends BaseHKAdapter<DeviceCardEntry> {

    public NewFriendsAdapter(Context context, List<DeviceCardEntry> data) {
        super(context, data);
        layoutId = R.layout.item_new_friends;
    }

    @Override
    protected void convert(HKViewHolder holder, DeviceCardEntry item, int position) {
        CircleImageView deviceIcon = (CircleImageView) holder.findView(R.id.iv_device_head);
        // With no path the URL is null and the placeholder drawable is set; the signature joins
        // did and upload_time, using an empty string when upload_time is null.
        ImageLoader.getInstance().newBuilder(context).setUrl(item.path != null && item.path != null ? ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), item.did, item.path) : null)
                .setSignature(item.did + (item.upload_time == null ? "" : item.upload_time))
                .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .setPlaceholder(R.drawable.phone_book_icon_role_other)
                .setErrorRes(R.drawable.phone_book_icon_role_other)
                .into(deviceIcon);
        holder.setText2(R.id.tv_device_name, item.name);
        if (StringHelper.isValidMobile(item.phone)) {
            StringBuilder builder = new StringBuilder(item.phone);
            // Indexes 3 to 6 become stars, so 12345678901 shows as 123****8901; numbers that fail
            // the check are shown as given.
            builder.replace(3, 7, "****");
            holder.setText2(R.id.tv_device_phone, builder.toString());
        } else {
            holder.setText2(R.id.tv_device_phone, item.phone);
        }
    }
}
