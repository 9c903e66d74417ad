/*
 * setTabData builds the views on each call: one vertical icon-and-title cell per entity, all with
 * equal weight. It keeps its own copy of the list, whose indices match the container's children.
 * updateTabs restyles every cell from currentTab, so the list and the children must stay in step.
 * Taps go through setCurrentTab, which is also public; it restyles first and then notifies the
 * listener.
 */
package com.lanlerio.common.tabLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerio.common.tabLayout.listener.OnTabSelectListener;
import com.lanlerio.common.tabLayout.listener.TabEntity;

import java.util.ArrayList;

/**
 * Bottom bar of equally wide tabs, each an icon over a title, from a list of TabEntity. The current
 * tab shows its selected icon and dark title, the others their unselected icon. Selecting a tab,
 * by a tap or by setCurrentTab, calls onTabSelect; a tap on the current tab calls onTabReselect.
 */
public class CommonTabLayout extends FrameLayout {

    private static final int SELECTED_COLOR = 0xFF222222;
    private static final int UNSELECTED_COLOR = 0xFF999999;

    private final LinearLayout tabsContainer;
    /**
     * The caller's entities are copied into this list, so later changes to the caller's list do
     * not affect the tabs until setTabData is called again.
     */
    private final ArrayList<TabEntity> tabEntities = new ArrayList<>();
    /**
     * Index into tabEntities; it is kept across setTabData calls unless the new list is too short
     * for it.
     */
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabData(ArrayList<TabEntity> tabEntities) {
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntities);
        tabsContainer.removeAllViews();
        // The icon is 24dp; at a density of 3 that is 72 pixels.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        for (int i = 0; i < this.tabEntities.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setGravity(Gravity.CENTER);
            title.setText(this.tabEntities.get(i).getTitle());
            tab.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Final copy of the loop index, so each click listener captures its own tab's
            // position.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current tab calls only onTabReselect and restyles nothing, so
                    // onTabSelect is never repeated for a tab already selected.
                    if (position != currentTab) {
                        setCurrentTab(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly: four tabs on a 1080-pixel bar are 270
            // pixels each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Falls back to the first tab when the new list is shorter. With an empty list this sets
        // 0, and updateTabs has no children to style.
        if (currentTab >= this.tabEntities.size()) {
            currentTab = 0;
        }
        // Styles the tabs without calling the listener, unlike setCurrentTab.
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        // The index must lie within the tabs; updateTabs marks as selected only the cell whose
        // index equals it.
        this.currentTab = currentTab;
        updateTabs();
        if (listener != null) {
            listener.onTabSelect(currentTab);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) tabsContainer.getChildAt(i);
            // Relies on child i having been built from entity i in setTabData.
            TabEntity entity = tabEntities.get(i);
            boolean selected = i == currentTab;
            // Child 0 is the icon and child 1 the title, in the order setTabData added them.
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            icon.setImageResource(selected ? entity.getSelectedIcon() : entity.getUnselectedIcon());
            title.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
