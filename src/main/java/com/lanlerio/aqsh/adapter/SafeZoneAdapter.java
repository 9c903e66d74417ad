/*
 * Binds SafeZone entries to rows showing a name, a radius in metres and an on/off switch. Row
 * taps, taps on the hidden slide panel and switch presses go to a SafeZoneListener. The adapter is
 * also the SlidingButtonView.a callback: it remembers the last view given to a(), and when b()
 * reports a different view, the remembered one has its own b() called and is dropped, so at most
 * one view is tracked. The zones list is read live by reference.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.widget.SlidingButtonView;
import com.lanlerio.aqsh.data.entity.SafeZone;
import com.lanlerio.aqsh.ui.common.view.LinearLayoutExpand;
import com.lanlerio.dawoodwatches.R;

import java.util.List;
import java.util.Locale;

public class SafeZoneAdapter extends RecyclerView.Adapter<SafeZoneAdapter.SafeHolder> implements SlidingButtonView.a {

    private Context context;

    private List<SafeZone> zones;

    private SlidingButtonView openedView;

    private SafeZoneListener listener;

    public void setListener(SafeZoneListener listener) {
        this.listener = listener;
    }

    public SafeZoneAdapter(Context context, List<SafeZone> zones) {
        this.context = context;
        this.zones = zones;
    }

    @Override
    public void onBindViewHolder(@NonNull final SafeHolder viewHolder, int i) {
        final SafeZone zone = zones.get(i);
        viewHolder.nameText.setText(zone.name);
        // With radii 500 the text is "500 m"; the %d conversion needs an integer value.
        viewHolder.rangeText.setText(String.format(Locale.getDefault(), "%1$d m", zone.radii));
        // Only status 1 counts as on, and any other value shows the switch off.
        viewHolder.switchView.setChecked(zone.status == 1);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                     // The zone captured at bind time is passed on, not looked up again at click
                     // time.
                     listener.onItemClick(zone);

                }

            }
        });

        viewHolder.slidePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(zone);
                }

            }
        });
        viewHolder.switchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN notifies, so one press reports once even though move and up
                // events follow.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onSwitchTouch(zone);
                    }
                }
                // Returning true consumes every touch, so the switch never toggles itself; its
                // shown state changes only when the row is rebound from zone.status.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public SafeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SafeHolder(LayoutInflater.from(context).inflate(R.layout.device_item_safe_zone, viewGroup, false));
    }

    /**
     * Callers must check hasOpenedView first, since openedView is dereferenced without a null
     * check.
     */
    private void closeOpenedView() {
        openedView.b();
        openedView = null;
    }

    private Boolean hasOpenedView() {
        return openedView != null;
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    @Override
    public void a(View view) {
        openedView = (SlidingButtonView) view;
    }

    @Override
    public void b(SlidingButtonView view) {
        // If the same view is reported again it is kept as is; only a different view makes the
        // stored one go through closeOpenedView.
        if (hasOpenedView() && openedView != view) {
            closeOpenedView();
        }
    }

    public class SafeHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView rangeText;
        View slidePanel;
        public LinearLayoutExpand slideLayout;
        SwitchCompat switchView;

        public SafeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            rangeText = (TextView) itemView.findViewById(R.id.tv_range);
            slidePanel = itemView.findViewById(R.id.slide_hide_panel);
            slideLayout = (LinearLayoutExpand) itemView.findViewById(R.id.slide_layout);
            switchView = (SwitchCompat) itemView.findViewById(R.id.switch_compat);
        }
    }

    public interface SafeZoneListener {
        void onItemClick(SafeZone data);
        void onDeleteClick(SafeZone data);
        void onSwitchTouch(SafeZone data);
    }


}
