/*
 * Generic list adapter that leaves binding to an ItemBinder: it inflates the given layout, or
 * R.layout.item when none is set, and forwards each bind position to the binder, with an optional
 * row click report.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.adapter.holder.ItemHolder;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

/**
 * 通用的Adapter
 */
public class ItemAdapter<T> extends RecyclerView.Adapter<ItemHolder> {
	private Context context;
	private List<T> items;
	private ItemBinder callback;

	private OnAdClickListener clickListener;

	public int layoutId = -1;

	public ItemAdapter(Context context, List<T> items, ItemBinder binder, int layoutId) {
		this.context = context;
		this.items = items;
		callback = binder;
		this.layoutId = layoutId;
	}

	@Override
	public void onBindViewHolder(final ItemHolder holder, int position) {
		if (clickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the click happens, so it stays correct after rows
					// move.
					clickListener.onAdClick(holder.getAdapterPosition());
				}
			});
		}

		if (callback != null) {
			// Without a binder, rows keep only what the layout shows.
			callback.bindItem(holder, position);
		}
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (layoutId != -1) {
			return new ItemHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
		return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item, parent, false));
	}

	@Override
	public int getItemCount() {
		// The list must be non-null; a null list throws here.
		return items.size();
	}
}
