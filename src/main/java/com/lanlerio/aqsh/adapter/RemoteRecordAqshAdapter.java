/*
 * Shows a list of Record entries as rows with their creation time and a play icon, and forwards
 * taps and long presses to an optional RecordActionListener. The list passed in is kept by
 * reference, so getItemCount and binding read its current contents, and callers that change it
 * must notify the adapter themselves. The listener field is read only when an event fires, so
 * setListener can be called before or after rows are bound.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Record;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.Date;
import java.util.List;

public class RemoteRecordAqshAdapter extends RecyclerView.Adapter<RemoteRecordAqshAdapter.PhotoWallHolder> {

    private Context context;

    private List<Record> records;

    private RecordActionListener listener;

    public RemoteRecordAqshAdapter(Context context, List<Record> records) {
        this.context = context;
        this.records = records;
    }

    @NonNull
    @Override
    public PhotoWallHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PhotoWallHolder(LayoutInflater.from(context).inflate(R.layout.item_record_aqsh, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final PhotoWallHolder viewHolder, int i) {
        // A null createTime blanks the text, so a recycled row never keeps a previous record's
        // time.
        Date temp = records.get(i).createTime;
        if (temp != null) {
            viewHolder.timeText.setText(DateUtils2.formatDateWithContextSafe("yyyy-MM-dd HH:mm:ss", temp, AQSHApplication.getInstance()));
        } else {
            viewHolder.timeText.setText("");
        }
        // Stops any animation left on the icon by an earlier bind, for instance one started on the
        // view handed out as animView.
        viewHolder.playIcon.clearAnimation();


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than using the bound i, so it
                    // follows items that moved since binding; RecyclerView may return NO_POSITION
                    // (-1) here.
                    listener.onItemClick(viewHolder.getAdapterPosition(), viewHolder.playIcon);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, viewHolder, viewHolder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

    }


    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    public interface RecordActionListener {
        void onItemClick(int position, View animView);

        void onItemLongClick(View v, PhotoWallHolder viewHolder, int position);
    }

    public class PhotoWallHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        ImageView playIcon;

        /**
         * The item_record_aqsh layout must hold tv_time_record as a TextView and play as an
         * ImageView, or these casts fail.
         */
        public PhotoWallHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_record);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
        }
    }
}
