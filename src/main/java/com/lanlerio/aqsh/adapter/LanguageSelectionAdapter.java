/*
 * Single-choice language list with a radio button per row: a touch-down on a button records its
 * row as selected, reports it to the listener and redraws all rows so only that button stays
 * checked. setSelectedPosition sets the choice from outside and defers the redraw through a
 * Handler.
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

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class LanguageSelectionAdapter extends RecyclerView.Adapter<LanguageSelectionAdapter.SingleSelectionViewHolder> {
	private Context context;
	private List<LanguageEntry> items;

	/**
	 * -1 means nothing is checked.
	 */
	private int selectedPosition = -1;

	private final Handler handler;

	protected OnAdClickListener listener;

	public LanguageSelectionAdapter(Context context, List<LanguageEntry> items, OnAdClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;

		// The Handler is bound to the looper of the thread that builds the adapter.
		handler = new Handler();
	}

	@Override
	public void onBindViewHolder(final SingleSelectionViewHolder holder, int position) {
		LanguageEntry entry = items.get(position);
		holder.label.setText(entry.name);

		// 默认选中
		if (selectedPosition == position) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}

		if (listener != null) {
			// The touch listener is attached only when a listener was given, so without one the
			// buttons keep their default touch handling.
			holder.radioButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						selectedPosition = holder.getAdapterPosition();

						listener.onAdClick(holder.getAdapterPosition());
						notifyDataSetChanged();
					}
					// Returning true consumes every touch, so the RadioButton never toggles
					// itself; its checked state comes only from selectedPosition on rebind.
					return true;
				}
			});
		}
	}

	@Override
	public SingleSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SingleSelectionViewHolder(LayoutInflater.from(context)
				.inflate(R.layout.item_single_selection, parent, false));
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;

		// The redraw runs as a later message on the handler's looper, not inside this call.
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
		public RadioButton radioButton;

		public SingleSelectionViewHolder(View view) {
			super(view);
			label = (TextView) view.findViewById(R.id.label);
			radioButton = (RadioButton) view.findViewById(R.id.check);
		}
	}
}
