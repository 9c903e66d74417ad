/*
 * Base for the list adapters here: it holds a context and a list, inflates one layout for every
 * row, and sends each bind to the subclass convert with the item at that position. A subclass must
 * set layoutId before holders are created, and the optional TwoIntCallback is handed to each
 * holder as it is made.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.callback2.TwoIntCallback;

import java.util.List;

public abstract class BaseHKAdapter<T> extends RecyclerView.Adapter<HKViewHolder> {
    protected final Context context;

    protected List<T> data;

    protected int layoutId;

    protected TwoIntCallback callback;

    public BaseHKAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public void onBindViewHolder(HKViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    protected abstract void convert(HKViewHolder holder, T itemData, int position);


    @Override
    public HKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HKViewHolder holder = new HKViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        // The callback is read at creation, so one set afterwards reaches only holders created
        // later.
        holder.setItemListener(callback);
        return holder;
    }

    public void setData(List<T> data) {
        // Does not notify; use replaceData to redraw.
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void replaceData(List<T> data) {
        setData(data);
        notifyDataSetChanged();
    }

    public void setViewHolderListener(TwoIntCallback callback) {
        this.callback = callback;
    }

    public BaseHKAdapter(Context context, List<T> data, TwoIntCallback callback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
    }
}
