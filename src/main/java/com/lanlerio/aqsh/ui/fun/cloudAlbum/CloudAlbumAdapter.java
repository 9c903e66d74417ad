/*
 * Binds cloud album entries into grid cells by decoding each entry's Base64 path field into a
 * bitmap, and keeps the set of entries ticked while edit mode is on. Each tick change updates
 * selectedItems and is reported to ItemCheckListener, which the fragment uses to enable its save
 * button. Outside edit mode a tap on an image opens the detail screen with the whole list and the
 * tapped position; inside it, the tap toggles the cell's checkbox instead.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.CloudAlbumResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudAlbumAdapter extends BaseQuickAdapter<CloudAlbumResponse.DataEntity, BaseViewHolder> {


    interface  ItemCheckListener {
        void onItemChecked(CloudAlbumResponse.DataEntity entity, boolean checked);
    }

    CloudAlbumAdapter.ItemCheckListener listener;
    private boolean editMode;
    /**
     * Entries chosen for saving; membership follows DataEntity's equals and hashCode, and the
     * fragment reads and clears this set directly.
     */
    Set<CloudAlbumResponse.DataEntity> selectedItems = new HashSet<>();

    public CloudAlbumAdapter(@LayoutRes int layoutResId, @Nullable List<CloudAlbumResponse.DataEntity> data, ItemCheckListener listener) {
        super(layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CloudAlbumResponse.DataEntity entity) {

        final ImageView view = helper.getView(R.id.iv);
        // The path field is decoded here as Base64 image bytes, which decodeByteArray below turns
        // into the cell's bitmap.
        byte[] bitmapByte = Base64.decode(entity.path, Base64.DEFAULT);
         final   CheckBox box = helper.getView(R.id.cb);
        helper.z(R.id.cb, editMode);

        helper.setOnCheckedChangeListener(R.id.cb, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(entity);
                } else {
                    selectedItems.remove(entity);
                }
                listener.onItemChecked(entity, isChecked);
            }
        });
        // Rows are recycled, so the tick is restored from the set on every bind rather than
        // carried over from the previous entry.
        if (selectedItems.contains(entity)) {
            helper.o(R.id.cb, true);
        } else {
            helper.o(R.id.cb, false);
        }
        view.setImageBitmap(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Routing the tap through the checkbox fires its change listener, so the set
                    // and the fragment's save button stay in step.
                    box.performClick();
                } else {
                    Intent intent = Routers.resolve(mContext, "SecurityGuard://cloud_album_detail");
                    Bundle bundle = new Bundle();
                    AlbumDataBinder dataBinder = new AlbumDataBinder(mData);
                    bundle.putBinder("PARAM", dataBinder);
                    bundle.putInt("PARAM2", helper.getAdapterPosition());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    boolean isEditMode() {
        return editMode;
    }

    /**
     * notifyDataSetChanged rebinds every visible cell so checkbox visibility and tap behaviour
     * follow the new mode.
     */
    void setEditMode(boolean editMode) {
        this.editMode =editMode;
        this.notifyDataSetChanged();
    }
}
