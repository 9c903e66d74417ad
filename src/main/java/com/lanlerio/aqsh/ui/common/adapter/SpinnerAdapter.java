/*
 * Supplies language entries to a spinner and shows each entry's name in the platform's simple
 * spinner layouts. getView builds the row shown in the closed spinner, and getDropDownView builds
 * the rows of the open list. Both reuse a recycled view through a holder kept in its tag, so
 * findViewById runs once per inflated view.
 */
package com.lanlerio.aqsh.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlerio.aqsh.core.language.LanguageEntry;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private List<LanguageEntry> items;

    private Context context;

    /**
     * The constructor always replaces this initial value. It is applied only to views built by
     * getView, never to drop-down rows.
     */
    private int textColor = -1;

    public SpinnerAdapter(List<LanguageEntry> items, Context context, int textColor) {
        this.items = items;
        this.context = context;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextHolder textHolder;
        // The text color is set only when a view is inflated; a recycled view keeps the color it
        // got at that time.
        if (view != null) {
            textHolder = (TextHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, viewGroup, false);
            textHolder = new TextHolder();
            textHolder.label = (TextView) view.findViewById(android.R.id.text1);
            textHolder.label.setTextColor(textColor);
            view.setTag(textHolder);
        }

        LanguageEntry item = items.get(position);

        textHolder.label.setText(item.name);

        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        TextHolder textHolder;
        if (view != null) {
            textHolder = (TextHolder) view.getTag();
        } else {
            // Drop-down rows use the platform's drop-down layout and keep that layout's own text
            // color.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
            textHolder = new TextHolder();
            textHolder.label = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(textHolder);
        }

        LanguageEntry item = items.get(position);

        textHolder.label.setText(item.name);

        return view;
    }

    private class TextHolder {
        TextView label;
    }
}
