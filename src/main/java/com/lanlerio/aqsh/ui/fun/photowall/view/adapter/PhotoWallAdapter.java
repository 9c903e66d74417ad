/*
 * Binds a list of Photo entries to grid cells that show the image from its local path, a
 * reformatted creation time and, in selection mode, a check box. The list is held by reference
 * from the caller, so the owner changes it and then sends the matching notify call. Check state
 * lives in checkedPhotos, a set kept across rebinds and cleared when selection mode is turned off.
 * Each toggle, tap and long press is passed to the ItemActionListener, with the holder's current
 * adapter position rather than the position it was bound at.
 */
package com.lanlerio.aqsh.ui.fun.photowall.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Photo;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 拍照墙
 */
public class PhotoWallAdapter extends RecyclerView.Adapter<PhotoWallAdapter.PhotoWallHolder> {

    /**
     * Shared with the caller rather than copied, so getItemCount and binding always read its live
     * contents.
     */
    private List<Photo> photos;

    /**
     * Built once in the constructor from the date_time_format string and used to render the
     * creation time under each image.
     */
    private SimpleDateFormat dateFormat;

    private Context context;

    @Override
    public void onBindViewHolder(PhotoWallHolder holder, int position) {
        Photo photo = photos.get(position);

        GlideImageLoader.loadImage(context, photo.getLocalPath(), holder.image,
                null,
                R.drawable.icon_error_square,
                R.drawable.icon_error_square);
        // The creation time is stored as a "yyyy-MM-dd HH:mm:ss" string and is parsed, then
        // re-rendered in the display pattern.
        String labelTime = dateFormat.format(DateUtils2.parseDateStrict("yyyy-MM-dd HH:mm:ss",
                photo.getCreateTime()));
        holder.label.setText(labelTime);

        if (selectionMode){
            // A recycled holder still carries the listener bound to another photo; detaching it
            // first stops setChecked from firing that listener and adding or removing the wrong
            // photo in checkedPhotos.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedPhotos.contains(photo));
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time so it stays correct after removals shift
                    // items; it can be NO_POSITION (-1), which the activity range-checks.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder, holder.getAdapterPosition());
                }

                // Returning true consumes the long press, so the plain click listener does not
                // fire as well.
                return true;
            }
        });

        // Attached only after the state is restored above, so a rebind does not echo back as a
        // user toggle; the captured photo is the one bound now, and set membership follows Photo's
        // equals and hashCode.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedPhotos.add(photo);
                } else {
                    checkedPhotos.remove(photo);
                }
                if (listener != null){
                    listener.onItemChecked(photo,isChecked);
                }
            }
        });
    }

    @Override
    public PhotoWallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoWallHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_wall, parent, false));
    }

    /**
     * The context is kept for inflation and image loading; the date format gets the application
     * instance as its context argument.
     */
    public PhotoWallAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
        dateFormat = DateUtils2.createDateFormatWithContext(context.getString(R.string.date_time_format),
                AQSHApplication.getInstance());
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Looks up the image, label and check box once per inflated cell so binding does no view
     * lookups.
     */
    public class PhotoWallHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;

        CheckBox checkBox;

        public PhotoWallHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_photo_wall_image);
            label = itemView.findViewById(R.id.item_photo_wall_label);
            checkBox = itemView.findViewById(R.id.item_photo_wall_cb_delete);
        }
    }

    private ItemActionListener listener;

    private boolean selectionMode = false;

    /**
     * Final and outlives notifyDataSetChanged, so checks persist while cells scroll and rebind in
     * selection mode.
     */
    private final Set<Photo> checkedPhotos = new HashSet<>();

    /**
     * Leaving selection mode drops every check so the next entry starts empty; the full rebind
     * then shows or hides all check boxes.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            checkedPhotos.clear();
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener){
        this.listener = listener;
    }


    /**
     * The long-press call also hands over the pressed view and holder, so the host can anchor a
     * popup to the view and re-read the position later.
     */
    public interface ItemActionListener {

        void onItemLongClick(View v,PhotoWallHolder holder, int position);

        void onItemClick(int position);

        void onItemChecked(Photo photo,boolean isChecked);
    }

}
