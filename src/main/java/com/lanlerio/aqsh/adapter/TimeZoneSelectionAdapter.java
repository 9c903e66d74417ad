/*
 * Shows TimeZoneOption labels with radio buttons and keeps at most one row checked through
 * selectedPosition, where -1 means none. A press on a radio button stores its position, tells the
 * OnAdClickListener and rebinds every row, so the old choice is unchecked. setSelectedPosition
 * lets callers pick a row in code, with the refresh posted to the Handler created in the
 * constructor.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.timezone.TimeZoneOption;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class TimeZoneSelectionAdapter extends RecyclerView.Adapter<TimeZoneSelectionAdapter.SingleSelectionViewHolder> {


    private int selectedPosition = -1;
    private Context context;
    private List<TimeZoneOption> items;
    private final Handler handler;
    protected OnAdClickListener  listener;

    public TimeZoneSelectionAdapter(Context context, List<TimeZoneOption> items, OnAdClickListener  listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.handler = new Handler();
    }

    @NonNull
    @Override
    public SingleSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SingleSelectionViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_single_selection, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final SingleSelectionViewHolder holder, final  int position) {
        final TimeZoneOption  data = items.get(position);
        holder.labelView.setText(data.label);

        // Both states are set because holders are recycled; a reused row would otherwise keep the
        // check from its previous position.
        if (selectedPosition == position) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        // Without a listener no touch handler is attached, and the radio buttons keep their
        // default behaviour.
        if (listener != null) {
            holder.radioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // If the holder has no adapter position, RecyclerView gives -1, which
                        // clears the selection.
                        selectedPosition = holder.getAdapterPosition();
                        listener.onAdClick(holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }
                    // Consuming the touch stops the RadioButton from toggling itself, so its
                    // checked state comes only from the rebind above.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class SingleSelectionViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public RadioButton radioButton;

        public SingleSelectionViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
            radioButton = (RadioButton) itemView.findViewById(R.id.check);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Posting defers notifyDataSetChanged to a later turn of the looper of the thread that
        // built the adapter, rather than running it inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TimeZoneSelectionAdapter.this.notifyDataSetChanged();
            }
        });
    }

}
