/*
 * Generic list adapter that takes one layout and hands holder creation and binding to an
 * ItemHolderFactory, with an optional whole-row click callback. Row count comes from the items
 * list, with null counting as empty.
 */
package com.lanlerio.aqsh.adapter.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.adapter.OnAdClickListener;

import java.util.List;

public class ItemAdapterX<T extends RecyclerView.ViewHolder, R> extends RecyclerView.Adapter<T> {

    //上下文
    private Context context;
    //布局id
    private int layoutResId;
    //绑定item数据
    private ItemHolderFactory<T> holderFactory;
    //绑定数据源
    private List<R> items;

    private OnAdClickListener itemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final T holder, int position) {
        if (itemClickListener != null) {
            // The handler is set again on every bind and reads the adapter position when clicked,
            // so a recycled row reports its current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onAdClick(holder.getAdapterPosition());
                }
            });
        }

        if (holderFactory != null) {
            holderFactory.bind(holder, position);
        }
    }

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (holderFactory != null) {
            // Each row inflates the same layout and is wrapped by the factory.
            return holderFactory.createHolder(LayoutInflater.from(context).inflate(layoutResId, viewGroup, false));
        }
        return null;
    }
}
