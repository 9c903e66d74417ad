/*
 * Lists time zone options as rows of a label and a radio button, and keeps the checked row as a
 * single index, selectedPosition, which each bind compares with the row's position. Pressing a
 * row's radio button, or calling setSelectedPosition, changes that index and redraws all rows.
 * Presses also report the chosen option to the listener.
 */
package com.lanlerio.aqsh.ui.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.listener.ItemChangeListener;
import com.lanlerio.aqsh.timezone.TimeZoneOption;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class SingleSelectionAdapter extends RecyclerView.Adapter<SingleSelectionAdapter.SingleSelectionViewHolder> {

    /**
     * -1 matches no row, because positions start at 0, so nothing is checked until a choice is
     * made.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<TimeZoneOption> items;
    /**
     * Bound to the looper of the thread that builds the adapter; setSelectedPosition posts to it.
     */
    private final Handler handler;
    protected ItemChangeListener<TimeZoneOption> listener;

    public SingleSelectionAdapter(Context context, List<TimeZoneOption> items, ItemChangeListener<TimeZoneOption> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        handler = new Handler();
    }

    @Override
    public void onBindViewHolder(SingleSelectionViewHolder holder, final int position) {
        final TimeZoneOption timeZoneOption = items.get(position);
        holder.label.setText(timeZoneOption.label);
        if (selectedPosition == position) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }
        if (listener != null) {
            // Returning true consumes every touch, so the button never toggles itself and its
            // state comes only from selectedPosition at the next bind. On ACTION_DOWN the index
            // moves and all rows rebind, which clears the old check. Example: with row 2 checked,
            // pressing row 5 sets the index to 5, and after the rebind only row 5 is checked.
            holder.check.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        selectedPosition = position;
                        listener.onItemChanged(position, timeZoneOption);
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public SingleSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleSelectionAdapter.SingleSelectionViewHolder(LayoutInflater.from(
                context).inflate(R.layout.item_single_selection, parent, false));
    }

    /**
     * The index changes at once, but the redraw is posted and runs later as a message on the
     * handler's thread.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SingleSelectionViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public RadioButton check;

        public SingleSelectionViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            check = (RadioButton) itemView.findViewById(R.id.check);
        }
    }
}
