/*
 * Binds a list of Contact objects to rows that each hold an editable phone field and a select
 * button, and writes each edit straight back into the Contact in that list. onBindViewHolder swaps
 * the row's TextWatcher so a row only writes to the contact it currently shows. It checks the
 * number against a pattern from resources on bind, on every edit and on focus change.
 * Select-button clicks reach the OnContactClickListener as an adapter position, and onViewRecycled
 * detaches the watcher and focus listener again.
 */
package com.lanlerio.aqsh.ui.fun.babycontact.adapter;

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

public class BabyContactsAdapter2 extends RecyclerView.Adapter<BabyContactsAdapter2.BabyContactViewHolder> {

    /**
     * Used to inflate rows and to read the phone pattern, the error text and the hint format.
     */
    private Context context;

    /**
     * The given list is stored as is, not copied, so edits made in rows show up in the caller's
     * list.
     */
    public BabyContactsAdapter2(Context context, List<Contact> list, OnContactClickListener onContactClickListener) {
        this.context = context;
        contacts = list;
        listener = onContactClickListener;
    }

    private void validatePhone(Contact contact, BabyContactViewHolder babyContactViewHolder) {
        // An empty number counts as valid and clears the error; only a non-empty number that fails
        // the pattern gets the format error.
        if(!(TextUtils.isEmpty(contact.phone) || StringHelper.matches(context.getString(R.string.reg_phone_book_phone), contact.phone))){
            babyContactViewHolder.phoneEdit.setError(context.getString(R.string.error_phone_format));
        }else{
            babyContactViewHolder.phoneEdit.setError(null);
        }
    }

    public void onBindViewHolder(final BabyContactViewHolder babyContactViewHolder, int i) {
        final Contact contact = contacts.get(i);
        LogHelper.print("contact: "+ contact.toString());
        babyContactViewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time rather than taken from i, so it stays
                    // correct after rows shift; it is RecyclerView.NO_POSITION if the holder is no
                    // longer bound.
                    listener.onItemClick(babyContactViewHolder.getAdapterPosition());
                }
            }
        });
        // The watcher from this holder's previous binding must go first; otherwise the setText
        // below would write the new contact's number into the old contact.
        babyContactViewHolder.phoneEdit.removeTextChangedListener(babyContactViewHolder.textWatcher);
        babyContactViewHolder.textWatcher = null;
        // The text is set while no watcher is attached, so binding does not count as an edit.
        babyContactViewHolder.phoneEdit.setText(contact.phone);
        // Rows are numbered from one in the hint: position 0 is formatted with 1.
        babyContactViewHolder.phoneEdit.setHint(String.format(Locale.getDefault(),context.getString(R.string.format_partner), (i+1)));
        babyContactViewHolder.textWatcher = new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // The shared Contact is changed in place, so the list given to the constructor
                // holds the typed number.
                contact.phone = editable.toString();
                validatePhone(contact, babyContactViewHolder);
            }
        };
        babyContactViewHolder.phoneEdit.addTextChangedListener(babyContactViewHolder.textWatcher);
        validatePhone(contact, babyContactViewHolder);
        View.OnFocusChangeListener contactsFocusChangedListener = new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                validatePhone(contact, babyContactViewHolder);
            }
        };
        babyContactViewHolder.phoneEdit.setOnFocusChangeListener(contactsFocusChangedListener);
    }

    public BabyContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BabyContactViewHolder(LayoutInflater.from(context).inflate(R.layout.view_baby_contact, viewGroup,false));
    }

    public int getItemCount() {
        return contacts.size();
    }

    public interface OnContactClickListener {
        void onItemClick(int i);
    }

    private List<Contact> contacts;
    private OnContactClickListener listener;

    /**
     * Keeps the row's views and the watcher currently on phoneEdit, so that watcher can be removed
     * on rebind or recycle.
     */
    class BabyContactViewHolder extends RecyclerView.ViewHolder {
        EditText phoneEdit;
        ImageView selectButton;
        public TextWatcher textWatcher;

        public BabyContactViewHolder(View view) {
            super(view);
            phoneEdit = (EditText) view.findViewById(R.id.baby_contacts_item_et);
            selectButton = (ImageView) view.findViewById(R.id.baby_contacts_item_btn_select);
        }
    }

    @Override
    public void onViewRecycled(BabyContactViewHolder holder) {
        super.onViewRecycled(holder);
        // Detaching here keeps a recycled, unbound row from writing into or validating its last
        // contact.
        holder.phoneEdit.removeTextChangedListener(holder.textWatcher);
        holder.textWatcher = null;
        holder.phoneEdit.setOnFocusChangeListener(null);
    }
}
