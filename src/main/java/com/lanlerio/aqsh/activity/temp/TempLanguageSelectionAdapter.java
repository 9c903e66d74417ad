/*
 * Binds language entries into rows that show the entry's name and a check image, and only the row
 * at selectedPosition shows the check; the nested holder looks up the label and check views once
 * for each inflated row.
 */
package com.lanlerio.aqsh.activity.temp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class TempLanguageSelectionAdapter extends RecyclerView.Adapter<TempLanguageSelectionAdapter.SingleSelectionViewHolder> {
	private Context context;
	private List<LanguageEntry> items;

	/**
	 * Row index whose check is shown; as a plain int field it starts at 0, so the first row shows
	 * as checked.
	 */
	private int selectedPosition;

	@Override
	public void onBindViewHolder(final SingleSelectionViewHolder holder, int position) {
		LanguageEntry entry = items.get(position);
		holder.label.setText(entry.name);

		// Unselected rows use GONE rather than INVISIBLE, so they give up the check image's space.
		if (selectedPosition == position) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.GONE);
		}
	}

	@Override
	public SingleSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SingleSelectionViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_language_select, parent, false));
	}

	@Override
	public int getItemCount() {
		// A null list reads as an empty one.
		return items == null ? 0 : items.size();
	}

	public class SingleSelectionViewHolder extends RecyclerView.ViewHolder {
		public TextView label;
		public ImageView checkView;

		public SingleSelectionViewHolder(View view) {
			super(view);
			label = (TextView) view.findViewById(R.id.label);
			checkView = (ImageView) view.findViewById(R.id.check);
		}
	}
	
}
