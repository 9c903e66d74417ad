/*
 * RecyclerView adapter that shows each Contact as an editable name/phone row, and its select
 * button reports the bound position through OnItemClickListener. On bind it fills both fields and
 * sets a numbered hint. It then runs the regex checks and afterwards flags a row where only one
 * field is filled. Focus changes on either field re-run the regex checks and record which position
 * has focus; onViewRecycled clears that record when the focused row leaves the screen. Nothing in
 * this class copies typed text back into the contacts list.
 */
package com.lanlerio.aqsh.ui.fun.phonebook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;

import java.util.List;
import java.util.Locale;

public class PhoneBookAdapter extends RecyclerView.Adapter<PhoneBookAdapter.ItemViewHolder> {

    private List<Contact> contacts;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Set by the focus listener to the focused row's position and reset to -1 in onViewRecycled;
     * it starts at 0 before any focus event.
     */
    private int focusedPosition;
    private ItemViewHolder focusedHolder;

    public PhoneBookAdapter(Context context, List<Contact> contacts, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.contacts = contacts;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Every bind replaces the click and focus listeners, so the closures always hold the position
     * and Contact of the latest bind.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        final Contact contact = contacts.get(position);
        holder.valueEdit.setText(contact.phone);
        // The hint is numbered from one, so position 0 shows the format_partner text filled with
        // 1.
        holder.valueEdit.setHint(String.format(Locale.getDefault(),context.getString(R.string.format_partner),position + 1));
        holder.nameEdit.setText(contact.name);
        holder.position = position;

        // The emptiness check below runs after the regex checks so that its message replaces
        // theirs. With name "" and phone "123", the name field ends up showing no_empty.
        showValidationErrors(contact, holder);

        // Both sides are trimmed here, so a name of only spaces counts as empty.
        if(TextUtils.isEmpty(holder.nameEdit.getText().toString().trim()) && !TextUtils.isEmpty(holder.valueEdit.getText().toString().trim())) {
            holder.nameEdit.setError(context.getString(R.string.no_empty));
        } else if(!TextUtils.isEmpty(holder.nameEdit.getText().toString().trim()) && TextUtils.isEmpty(holder.valueEdit.getText().toString().trim())) {
            holder.valueEdit.setError(context.getString(R.string.phone_book_contact_empty));
        }
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Only the gaining-focus branch updates the focus record; losing focus
                    // re-validates without touching it.
                    focusedPosition = position;
                    focusedHolder = holder;
                    showValidationErrors(contact,holder);
                } else {
                    showValidationErrors(contact,holder);
                }
            }
        };
        holder.valueEdit.setOnFocusChangeListener(focusChangeListener);
        holder.nameEdit.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Reads the current EditText text, not the Contact, so it reflects whatever the user has
     * typed. These strings are not trimmed, unlike the bind-time check.
     */
    private void showValidationErrors(Contact contact, ItemViewHolder holder) {
        String name = holder.nameEdit.getText().toString();
        String phone = holder.valueEdit.getText().toString();
        // A fully blank row is treated as acceptable, and any earlier errors on it are cleared.
        if(TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)){
            holder.nameEdit.setError(null);
            holder.valueEdit.setError(null);
            return;
        }
        // Each field is checked on its own against a regex from string resources, so a valid phone
        // clears its error even when the name is invalid.
        if(!StringHelper.matches(context.getString(R.string.reg_phone_book_phone), phone)){
            holder.valueEdit.setError(context.getString(R.string.error_phone_format));
        } else {
            holder.valueEdit.setError(null);
        }

        if(!StringHelper.matches(context.getString(R.string.reg_phone_book_name), name)){
            holder.nameEdit.setError(context.getString(R.string.phone_book_error_name));
        } else {
            holder.nameEdit.setError(null);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_phone_book,parent,false);
        return new ItemViewHolder(view);
    }

    /**
     * Resets the focus record only when the holder being recycled was the one bound at the focused
     * position.
     */
    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder.position == focusedPosition) {
            focusedPosition = -1;
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{

        /**
         * Copy of the adapter position from the last bind, compared with focusedPosition in
         * onViewRecycled.
         */
        int position;
        View nameIcon;
        EditText nameEdit;
        EditText valueEdit;
        ImageView selectButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameIcon = itemView.findViewById(R.id.phone_book_item_name_icon);
            nameEdit = itemView.findViewById(R.id.phone_book_item_et_name);
            valueEdit = itemView.findViewById(R.id.phone_book_item_et_value);
            selectButton = itemView.findViewById(R.id.phone_book_item_btn_select);
        }

    }
}
