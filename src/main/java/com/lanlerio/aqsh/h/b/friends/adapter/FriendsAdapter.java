/*
 * Backs a list of friends, showing each one's did as a label and a delete button that is visible
 * only in edit mode. The adapter reads the list it was given on every call, so the list's owner
 * adds or removes entries and then calls notifyDataSetChanged. A tap on delete goes to the
 * listener, which decides what deleting means.
 */
package com.lanlerio.aqsh.h.b.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.lanlerio.aqsh.data.bean.Friend;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {
    private Context context;
    private boolean editMode;
    /**
     * Kept by reference, so the owner's later changes to this list show after a refresh.
     */
    private List<Friend> friends;
    private OnFriendDeleteListener listener;

    public FriendsAdapter(Context context, List<Friend> friends, OnFriendDeleteListener listener) {
        this.context = context;
        this.friends = friends;
        this.listener = listener;
    }

    /**
     * Redraws every row so each delete button's visibility follows the new flag.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, so after a removal the rows below it get new ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its holder in its tag, so the child lookups run only when
        // a row is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_friend, null);
            holder = new ViewHolder();
            holder.label = ((TextView) convertView.findViewById(R.id.view_friend_tv_label));
            holder.deleteButton = ((AppCompatButton) convertView.findViewById(R.id.view_friend_btn_delete));
            convertView.setTag(holder);
        }

        final Friend friend = friends.get(position);
        holder.label.setText(friend.did);

        if (editMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // Set again on every bind because recycled rows move between friends; it captures this
            // row's friend.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the button does nothing.
                    if (listener != null) {
                        listener.onDeleteClicked(friend);
                    }
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    public interface OnFriendDeleteListener {
        void onDeleteClicked(Friend friend);
    }

    private class ViewHolder {
        public TextView label;
        public AppCompatButton deleteButton;
    }
}
