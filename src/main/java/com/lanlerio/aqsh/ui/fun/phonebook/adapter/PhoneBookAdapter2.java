/*
 * RecyclerView adapter for the same contact row layout that keeps the Contact objects in step with
 * what the user types. Each bind detaches the holder's previous text watchers, fills the fields,
 * then attaches new watchers that write name or phone into that row's Contact and re-validate.
 * Validation reads from the Contact and uses focus to decide which field may show an error.
 * onViewRecycled removes the watchers and focus listeners so a reused holder stops writing into
 * the old Contact.
 */
package com.lanlerio.aqsh.ui.fun.phonebook.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.List;
import java.util.Locale;

public class PhoneBookAdapter2 extends RecyclerView.Adapter<PhoneBookAdapter2.ContactViewHolder> {

    private Context context;
    private List<Contact> contacts;
    private OnItemClickListener listener;

    public PhoneBookAdapter2(Context context, List<Contact> contacts, OnItemClickListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_phone_book,parent,false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        final Contact contact = contacts.get(position);

        // Logs every bound contact on every bind.
        LogHelper.print("contact: " + contact.toString());
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });

        // Watchers are removed before setText below. Otherwise setText would fire the previous
        // bind's watcher and copy this row's text into whichever Contact the holder showed before.
        holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
        holder.nameWatcher = null;
        holder.valueEdit.removeTextChangedListener(holder.phoneWatcher);
        holder.phoneWatcher = null;

        holder.valueEdit.setText(contact.phone);
        holder.valueEdit.setHint(String.format(Locale.getDefault(),context.getString(R.string.format_partner),position + 1));
        holder.nameEdit.setText(contact.name);

        // Added only after both setText calls, so filling the fields does not count as an edit.
        // From here on, each keystroke updates contact.phone or contact.name in place in the
        // shared list.
        holder.phoneWatcher = new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                contact.phone = s.toString();
                validateContact(contact, holder);
            }
        };
        holder.valueEdit.addTextChangedListener(holder.phoneWatcher);
        holder.nameWatcher = new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                contact.name  = s.toString();
                validateContact(contact, holder);
            }
        };
        holder.nameEdit.addTextChangedListener(holder.nameWatcher);
        // Runs once so errors match the bound data before any edit or focus change.
        validateContact(contact, holder);

        // A single listener serves both fields, so moving focus between them re-evaluates which
        // field's errors may show.
        View.OnFocusChangeListener focusChangeListener =  new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                validateContact(contact, holder);
            }
        };
        holder.nameEdit.setOnFocusChangeListener(focusChangeListener);
        holder.valueEdit.setOnFocusChangeListener(focusChangeListener);

    }

    /**
     * Errors show only on the focused field, or on both when neither has focus. The phone error is
     * cleared while the name field has focus, and the name error is cleared while the phone field
     * has focus. A contact with both fields empty shows no errors.
     */
    private void validateContact(Contact contact, ContactViewHolder holder) {
        if(TextUtils.isEmpty(contact.name) && TextUtils.isEmpty(contact.phone)){
            holder.nameEdit.setError(null);
            holder.valueEdit.setError(null);
            return;
        }
        if(!holder.nameEdit.hasFocus() && !StringHelper.matches(context.getString(R.string.reg_phone_book_phone), contact.phone)){
            holder.valueEdit.setError(context.getString(R.string.error_phone_format));
        } else {
            holder.valueEdit.setError(null);
        }

        if(!holder.valueEdit.hasFocus()){
            // Reaching here means at least one field is non-empty, so an empty name is an error
            // while a phone is present. A name over 14 characters or starting with a space is also
            // rejected, and the substring is safe because the empty case is checked first.
            if(TextUtils.isEmpty(contact.name) || contact.name.length() > 14 || " ".equals(contact.name.substring(0,1))){
                holder.nameEdit.setError(context.getString(R.string.phone_book_error_name));
            } else if(" ".equals(contact.name.substring(contact.name.length() -1))) {
                holder.nameEdit.setError(context.getString(R.string.phone_book_error_name));
            } else {
                holder.nameEdit.setError(null);
            }
        } else {
            holder.nameEdit.setError(null);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Detaches everything the bind attached, so edits in a holder waiting for reuse cannot change
     * a Contact it no longer shows.
     */
    @Override
    public void onViewRecycled(ContactViewHolder holder) {
        super.onViewRecycled(holder);
        holder.valueEdit.removeTextChangedListener(holder.phoneWatcher);
        holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
        holder.nameWatcher = holder.phoneWatcher = null;

        holder.nameEdit.setOnFocusChangeListener(null);
        holder.valueEdit.setOnFocusChangeListener(null);
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder{
        View nameIcon;
        EditText nameEdit;
        EditText valueEdit;
        ImageView selectButton;
        /**
         * Kept on the holder so the exact watcher instances can be removed on rebind and on
         * recycle.
         */
        public TextWatcher nameWatcher;
        public TextWatcher phoneWatcher;
        public ContactViewHolder(View itemView) {
            super(itemView);
            nameIcon = itemView.findViewById(R.id.phone_book_item_name_icon);
            nameEdit = itemView.findViewById(R.id.phone_book_item_et_name);
            valueEdit = itemView.findViewById(R.id.phone_book_item_et_value);
            selectButton = itemView.findViewById(R.id.phone_book_item_btn_select);
        }


    }

}
