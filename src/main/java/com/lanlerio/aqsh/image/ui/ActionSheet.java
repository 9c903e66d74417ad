/*
 * Builds a bottom-anchored dialog menu: a scrollable column of tappable text rows above a cancel
 * row, where each row reports its 1-based position to its own listener and then closes the dialog.
 * The caller must call createDialog first, because it inflates the layout and creates the Dialog
 * that setTitle, setCancelable and show all touch. Items can be added before or after that call.
 * They are only collected into a list until show, which builds one row view per item and then
 * displays the dialog. Row colors come from SheetColor, whose THEME value follows the app theme's
 * primary color when that color can be resolved.
 */
package com.lanlerio.aqsh.image.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择菜单
 */
public class ActionSheet {
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private ScrollView scrollView;
    private ViewGroup contentLayout;
    private TextView cancelView;
    private List<SheetItem> items;
    /**
     * Default display of the window manager. Its width sets the sheet's minimum width, and its
     * height caps the item list when the list is long.
     */
    private Display display;
    private boolean hasTitle = false;

    /**
     * Only the display is captured here; no view or dialog exists until createDialog runs.
     */
    public ActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 给Dialog设置标题
     */
    public ActionSheet setTitle(String title) {
        // Requires createDialog to have run first, since titleView is only assigned there.
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     * 设置Dialog是否可以取消
     */
    public ActionSheet setCancelable(boolean cancel) {
        // Like setTitle, this needs createDialog first, because dialog is null until then.
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 创建Dialog
     */
    public ActionSheet createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet2, null, false);
        // Stretching the root to the full display width, combined with the BOTTOM|LEFT gravity and
        // zero offsets below, lays the sheet across the bottom edge of the screen.
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件
        scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
        contentLayout = (ViewGroup) view.findViewById(R.id.lLayout_content);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        // The cancel row only dismisses the dialog and calls no item listener.
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Zero offsets keep the window flush against the corner picked by the gravity.
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * 添加一个条目
     * @param cancel 对应资源
     * @param color 颜色
     * @param listener 选项点击事件
     * @return this
     */
    public ActionSheet addItemRes(int cancel, final SheetColor color, final OnItemClickListener listener) {
        // The list is created lazily, so populateItems treats a null list as no items.
        if (items == null) {
            items = new ArrayList<SheetItem>();
        }
        items.add(new SheetItem(context.getString(cancel), color, listener));
        return this;
    }

    public ActionSheet addItem(String cancel, final SheetColor color, final OnItemClickListener listener) {
        if (items == null) {
            items = new ArrayList<SheetItem>();
        }
        // Items keep insertion order, which fixes the position passed to their listener: the first
        // item added reports 1.
        items.add(new SheetItem(cancel, color, listener));
        return this;
    }

    /**
     * 动态添加条目
     *
     */
    private void populateItems() {
        // With no items, no rows are added and only the rest of the inflated layout shows.
        if (items == null) {
            return;
        }

        int sz = items.size();

        // Seven or more items cap the scroll area at half the display height, so the rows scroll
        // within it; on a 1920 px tall display the cap is 960 px. The params are cast to
        // LinearLayout's, so the scroll view's parent in the layout must be a LinearLayout.
        if (sz >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            params.height = display.getHeight() / 2;
            scrollView.setLayoutParams(params);
        }

        int grey = ResourcesCompat.getColor(context.getResources(), R.color.grey, context.getTheme());

        // The loop runs from 1 to sz, so position is the 1-based index handed to the listener,
        // while items.get(i - 1) reads the matching zero-based entry.
        for (int i = 1; i <= sz; i++) {
            // Final copies are needed so the anonymous click listener below can capture them.
            final int position = i;
            final SheetItem item = items.get(i - 1);
            String strItem = item.text;
            SheetColor textColor = item.color;
            final OnItemClickListener listener = item.listener;

            com.lanlerio.aqsh.ui.widget.refresh.widget.TextView textView = new com.lanlerio.aqsh.ui.widget.refresh.widget.TextView(context);
            textView.setText(strItem);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);

            // A null color falls back to BLACK. The same color is passed for all four states, so
            // the text color stays fixed whatever state the row is in.
            if (textColor == null) {
                int textColor2 = SheetColor.BLACK.resolveColor(context);
                textView.setTextColors(textColor2, textColor2, textColor2, textColor2);
            } else {
                int textColor2 = textColor.resolveColor(context);
                textView.setTextColors(textColor2, textColor2, textColor2, textColor2);
            }//设置所有状态文字的颜色

            textView.setRadius(0);
            // The background is white in the first state and grey in the other three states the
            // widget takes.
            textView.setBackgroundColors(Color.WHITE, grey, grey, grey);

            //控件高度
            int heightDp = 52;
            // Converts 52 dp to pixels, rounding to nearest: at density 2.625 this is 136.5 px,
            // which the +0.5 turns into 137.
            int myPx = (int) (context.getResources().getDisplayMetrics().density * heightDp + 0.5f);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, myPx));
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null listener is allowed; the row still dismisses the dialog.
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    dialog.dismiss();
                }
            });
            // Rows are appended without clearing the layout, so each call to show adds another set
            // of rows for the current items.
            contentLayout.addView(textView);
        }
    }

    /**
     * 显示ActionSheet
     */
    public void show() {
        // Rows are built just before display, so items added after createDialog but before show
        // still appear.
        populateItems();
        dialog.show();
    }

    /**
     * 条目点击事件
     */
    public interface OnItemClickListener {
        /**
         * position is 1-based, in the order the items were added.
         */
        void onItemClick(int position);
    }

    /**
     * Plain holder for one row. It is an inner, non-static class, so each instance also keeps a
     * reference to its ActionSheet.
     */
    public class SheetItem {
        OnItemClickListener listener;
        SheetColor color;
        String text;

        public SheetItem(String text, SheetColor color, OnItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * 条目颜色
     */
    public enum SheetColor {
        Blue("#037BFF"),
        Red("#FD4A2E"),
        THEME("#FF7C06"),
        BLACK("#000000");

        /**
         * Hex color string parsed with Color.parseColor. For THEME it is only the last fallback.
         */
        private String label;

        SheetColor(String s) {
            this.label = s;
        }

        public int resolveColor(Context context) {
            // THEME tries three sources in turn: the platform colorPrimary attribute, then an
            // attribute named colorPrimary in the app's own package, then its own label.
            if (SheetColor.THEME == this) {
                int value = 0;
                TypedValue typedValue = new TypedValue();
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Throwing here jumps straight to the second attempt, since the platform
                        // colorPrimary attribute only exists from Lollipop onward.
                        throw new RuntimeException("SDK_INT less than LOLLIPOP");
                    }
                    context.getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
                    value = typedValue.data;
                } catch (Exception e) {
                    try {
                        // getIdentifier returns 0 when no such attribute exists. That case is
                        // thrown so the label fallback is used instead.
                        int attr = context.getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
                        if (0 == attr) {
                            throw new RuntimeException("colorPrimary not found");
                        }
                        context.getTheme().resolveAttribute(attr, typedValue, true);
                        value = typedValue.data;
                    } catch (Exception e1) {
                        // Any failure in the second attempt ends here, with the enum's own hex
                        // value.
                        value = Color.parseColor(label);
                    }
                }
                return value;
            }
            return Color.parseColor(label);
        }
    }
}
