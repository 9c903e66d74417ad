/*
 * A bottom-navigation item that inflates view_footer into itself and fills its icon, mark and
 * label from XML attributes. The icon size read at construction is written into the icon's layout
 * params on every measure. Setters change icon, label and mark later; setMarkVisible decides from
 * the mark's current text whether the requested visibility applies, so setMark should come first.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.lanlerio.dawoodwatches.R;

/**
 * 底部导航按钮。
 */
public class FooterView extends RelativeLayout {
    private ImageView iconView;
    private TextView markView;
    private TextView labelView;

    private int iconHeight;
    private int iconWidth;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_footer, this);

        iconView = (ImageView) findViewById(R.id.view_footer_icon);
        markView = (TextView) findViewById(R.id.view_footer_mark);
        labelView = (TextView) findViewById(R.id.view_footer_label);

        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, com.lanlerio.aqsh.R.styleable.FooterView, defStyleAttr, 0);
        // Icon width and height default to 40 dp in pixels and change only if their attributes are
        // set; each case number is a FooterView styleable index.
        iconHeight = iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        final int us = ta.getIndexCount();
        for (int i = 0; i < us; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    iconView.setImageResource(ta.getResourceId(attr, -1));
                    break;
                case 1:
                    // 防止被父容器超过大小。
                    iconHeight = ta.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
                    iconView.setMaxHeight(iconHeight);
                    break;
                case 2:
                    // 防止被父容器超过大小。
                    iconWidth = ta.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
                    iconView.setMaxWidth(iconWidth);
                    break;
                case 3:
                    labelView.setText(ta.getString(attr));
                    break;
                case 4:
                    // getDimension already returns pixels, so the size is applied in PX to avoid
                    // scaling it again.
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(attr, 14));
                    break;
            }
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 固定图标尺寸。
        iconView.getLayoutParams().width = iconWidth;
        iconView.getLayoutParams().height = iconHeight;
        // The params are set before super.onMeasure so RelativeLayout measures the icon at the
        // stored size, whatever the layout file gave it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIconDrawable(@DrawableRes int rd) {
        iconView.setImageResource(rd);
    }

    public void setLabelText(@StringRes int strid) {
        labelView.setText(strid);
    }

    public void setMark(String mark) {
        markView.setText(mark);
    }

    public void setMarkVisible(int visible) {
        // Only text parsing as a positive integer applies the given visibility: "3" does, while
        // "0", "-1", "" or "abc" (parse failure) hide the mark.
        String mark = markView.getText().toString();

        try {
            if (Integer.valueOf(mark) > 0) {
                markView.setVisibility(visible);
            } else {
                markView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            markView.setVisibility(View.GONE);
        }
    }
}
