// Small replacement for BaseRecyclerViewAdapterHelper: the row holder. It caches the row's views by id
// and offers the setters the app calls (several under their short minified names, kept as called).
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();
    private final Set<Integer> childLongClickViewIds = new LinkedHashSet<>();
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    /** Same as {@link #getView(int)}. */
    public <T extends View> T j(int viewId) {
        return getView(viewId);
    }

    public View getConvertView() {
        return itemView;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setText(int viewId, int strId) {
        TextView view = getView(viewId);
        view.setText(strId);
        return this;
    }

    /** Sets a text. */
    public BaseViewHolder x(int viewId, CharSequence value) {
        return setText(viewId, value);
    }

    /** Sets a text from a string resource. */
    public BaseViewHolder w(int viewId, int strId) {
        return setText(viewId, strId);
    }

    /** Shows the view (true) or removes it from the layout (false, GONE). */
    public BaseViewHolder z(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Sets the selected state. */
    public BaseViewHolder v(int viewId, boolean selected) {
        View view = getView(viewId);
        view.setSelected(selected);
        return this;
    }

    /** Sets the checked state of a Checkable view. */
    public BaseViewHolder o(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        return o(viewId, checked);
    }

    /** Enables or disables the view. */
    public BaseViewHolder p(int viewId, boolean enabled) {
        View view = getView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /** Sets an ImageView's image from a drawable resource. */
    public BaseViewHolder q(int viewId, int imageResId) {
        return setImageResource(viewId, imageResId);
    }

    /** Sets the background from a drawable resource (0 clears it). */
    public BaseViewHolder m(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /** Sets the background colour. */
    public BaseViewHolder l(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /** Sets a TextView's text colour. */
    public BaseViewHolder y(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    /** Same as {@link #setOnCheckedChangeListener(int, CompoundButton.OnCheckedChangeListener)}. */
    public BaseViewHolder s(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        return setOnCheckedChangeListener(viewId, listener);
    }

    /** Checks the radio button checkedId of a RadioGroup. */
    public BaseViewHolder n(int viewId, int checkedId) {
        RadioGroup view = getView(viewId);
        view.check(checkedId);
        return this;
    }

    /** Sets a RadioGroup's checked-change listener. */
    public BaseViewHolder r(int viewId, RadioGroup.OnCheckedChangeListener listener) {
        RadioGroup view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    /** Sets a touch listener on the view. */
    public BaseViewHolder u(int viewId, View.OnTouchListener listener) {
        View view = getView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    /**
     * Makes a click on this child view reach the adapter's child click listener (and a
     * SimpleClickListener on the list) with the row's position.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        childClickViewIds.add(viewId);
        View view = getView(viewId);
        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.dispatchChildClick(v, getAdapterPosition());
                    }
                }
            });
        }
        return this;
    }

    /** Same as {@link #addOnClickListener(int)}. */
    public BaseViewHolder c(int viewId) {
        return addOnClickListener(viewId);
    }

    /** Makes a long press on this child view reach a SimpleClickListener on the list. */
    public BaseViewHolder addOnLongClickListener(int viewId) {
        childLongClickViewIds.add(viewId);
        View view = getView(viewId);
        // This stub only makes the view long-clickable and sets no long-click listener; the
        // library also installs one that forwards the long press to the adapter's child long-click
        // listener with the row position.
        if (view != null && !view.isLongClickable()) {
            view.setLongClickable(true);
        }
        return this;
    }

    public Set<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public Set<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }
}
