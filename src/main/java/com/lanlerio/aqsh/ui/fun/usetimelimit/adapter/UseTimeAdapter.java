/*
 * Binds app rows with a name, icon and limit check box, and tracks which packages are checked
 * against a stored selection. filterSelected takes a comma-separated package string and keeps the
 * entries found in the list. It then sets every item's check from that selection and redraws the
 * list. When the user taps a check box, the item is updated and the UseTimeLimitView host is told
 * whether the checked set now differs from the stored selection, using hasSelectionChanged. The
 * selection string and the items' check states are the state these methods share.
 */
package com.lanlerio.aqsh.ui.fun.usetimelimit.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.ui.fun.usetimelimit.UseTimeLimitView;
import com.lanlerio.aqsh.ui.fun.usetimelimit.model.UseTimeItem;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.CircleImageView;

import java.util.Arrays;
import java.util.List;

/**
 * 使用限制 设置app
 */
public class UseTimeAdapter extends BaseHKAdapter<UseTimeItem> {

    /**
     * Views of the row bound most recently by convert; each call overwrites them.
     */
    CircleImageView iconView;
    TextView nameView;
    CheckBox checkBox;
    /**
     * After filterSelected this holds the kept entries joined with no separators, and
     * hasSelectionChanged compares against it.
     */
    String selectedPackages = "";
    /**
     * The entries of the last selection given to filterSelected.
     */
    List<String> selectedList = Arrays.asList();
    UseTimeLimitView listener;

    public UseTimeAdapter(Context context, List<UseTimeItem> data) {
        super(context, data);
        layoutId = R.layout.item_use_time;
        // The context must implement UseTimeLimitView, or this cast throws ClassCastException.
        listener = (UseTimeLimitView) context;
    }

    @Override
    protected void convert(HKViewHolder helper, final UseTimeItem item, int position) {
        iconView = helper.findView(R.id.iv_app_icon);
        nameView = helper.findView(R.id.tv_app_name);
        checkBox = helper.findView(R.id.cb_limit);

        nameView.setText(item.getAppName());
        GlideImageLoader.loadImage(context, item.getIconUrl(), iconView, null, R.drawable.act_app_store_system_info,
                R.drawable.act_app_store_system_info);
        // The listener is set again on every bind, so a recycled check box reports to the item it
        // now shows.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user's touch counts, so the setChecked call during binding leaves the
                // item and the host untouched.
                if(buttonView.isPressed()) {

                    item.setChecked(isChecked);
                    listener.updateControlVisibility(hasSelectionChanged());
                }
            }
        });
        // The check box shows the item's own check state, which filterSelected sets from the
        // selection.
        checkBox.setChecked(item.isChecked());

    }

    /**
     * Names are joined with no separator, so filterSelected's contains test matches any substring
     * of the joined text.
     */
    public String getAllPackageNames() {
        StringBuilder sb = new StringBuilder();
        for (UseTimeItem item : data) {
            sb.append(item.getPackageName());
        }
        return sb.toString();
    }

    /**
     * 是否有更改
     */
    public boolean hasSelectionChanged() {
        StringBuilder sb = new StringBuilder();
        for (UseTimeItem item : data) {
            if (item.isChecked()) {
                sb.append(item.getPackageName());
            }
        }
        String newPkgs = sb.toString();

        // Sorting the characters of both strings makes the test ignore order. Stored "ab" and
        // checked items "b" then "a" give "ba", and both sort to "ab", so the result is false.
        // Commas are stripped from the stored value first.
        char[] newChar = newPkgs.toCharArray();
        Arrays.sort(newChar);
        char[] oldChar = selectedPackages.replace(",", "").toCharArray();
        Arrays.sort(oldChar);

        return !new String(newChar).equals(new String(oldChar));
    }

    /**
     * 已选中的过滤
     */
    public void filterSelected(String selectedPackages) {
        // Keeps only the comma-separated entries found in the concatenated package names of the
        // list, and joins them without separators. For example, "a.b,x.y" with only a.b in the
        // list leaves "a.b". A null argument keeps the previous selection and puts the items'
        // checks back to it.
        if (selectedPackages != null) {
            this.selectedPackages = selectedPackages;

            String temp = getAllPackageNames();
            StringBuilder sb = new StringBuilder();
            String packages;
            if (this.selectedPackages.contains(",")) {
                // Each pass splits the string again, and an entry is kept when it appears anywhere
                // in the joined names.
                for (int i = 0; i < this.selectedPackages.split(",").length; i++) {
                    packages = this.selectedPackages.split(",")[i];
                    if (temp.contains(packages)) {
                        sb.append(packages);
                    }
                }
            } else {
                packages = this.selectedPackages;
                if (temp.contains(packages)) {
                    sb.append(packages);
                }
            }
            this.selectedPackages = sb.toString();
            // Built from the argument as given, not from the filtered field, so each raw
            // comma-separated entry becomes an element. Items are then checked by an exact package
            // match against it.
            selectedList = Arrays.asList(selectedPackages.split(","));
        }
        for (UseTimeItem item : data) {
            item.setChecked(selectedList.contains(item.getPackageName()));
        }
        notifyDataSetChanged();
    }

}
