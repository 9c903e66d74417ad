/*
 * Text view that draws its own rounded background, with an optional dashed border, and sets text
 * colours per state from styled attributes; it can also resize and centre its compound drawables.
 * Every constructor calls initAttributes once. It builds three ColorStateLists (text, stroke,
 * background) over the same four state sets, then installs the StateListDrawable from
 * createStateBackground. The public setters replace one shared colour list or the radius fields
 * and rebuild the background or text colour, so changes show at once. onLayout and
 * setCompoundDrawablesWithIntrinsicBounds read drawableWidth, drawableHeight and centerContent to
 * place icons next to the text.
 */
package com.lanlerio.aqsh.ui.widget.refresh.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.lanlerio.aqsh.R;

public class TextView extends AppCompatTextView {
    /**
     * The empty set matches every state, so it is the last entry wherever a state list is built.
     * createStateDrawable also compares against this exact array by identity to choose the default
     * colour.
     */
    private final int[] noStateSet = {};
    /**
     * Matches only a view that is both enabled and pressed, so a disabled view that is pressed
     * falls through to the disabled entry.
     */
    private final int[] pressedStateSet = {android.R.attr.state_enabled, android.R.attr.state_pressed};
    /**
     * A negative attribute id means the state must be absent, so this matches any view that is not
     * enabled, including an empty state set.
     */
    private final int[] disabledStateSet = {-android.R.attr.state_enabled};
    private final int[] selectedStateSet = {android.R.attr.state_enabled, android.R.attr.state_selected};

    /**
     * Button 边框颜色
     */
    private ColorStateList strokeColors;
    /**
     * Button 背景颜色,带有透明色
     */
    private ColorStateList backgroundColors;
    /**
     * Button 文字颜色
     */
    private ColorStateList textColors;
    /**
     * 按钮圆角
     */
    private float radius;
    /**
     * Each corner radius falls back to radius when its own attribute is unset. The drawable uses
     * these four values, not radius itself.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;
    /**
     * 边框宽度
     */
    private int strokeWidth;
    /**
     * 边框虚线宽度
     */
    private int strokeDashWidth;
    /**
     * 边框虚线间距
     */
    private int strokeDashGap;
    /**
     * Button 图片大小
     */
    private int drawableWidth;
    /**
     * Zero or less keeps the drawable's intrinsic height; any other value becomes the icon's
     * height in setCompoundDrawablesWithIntrinsicBounds.
     */
    private int drawableHeight;
    /**
     * 居中图文
     */
    private boolean centerContent;
    /**
     * 是否有边框, 默认有
     */
    private boolean strokeEnabled;

    /**
     * onLayout reuses this Rect for getTextBounds instead of allocating a new one on each pass.
     */
    private final Rect textBounds = new Rect();

    public TextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * StateListDrawable picks the first entry that matches, so pressed wins over selected and the
     * empty set comes last as the fallback. Each entry is its own GradientDrawable built from the
     * current radii, colours and stroke.
     */
    private Drawable createStateBackground() {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(pressedStateSet, createStateDrawable(pressedStateSet));
        drawable.addState(selectedStateSet, createStateDrawable(selectedStateSet));
        drawable.addState(disabledStateSet, createStateDrawable(disabledStateSet));
        drawable.addState(noStateSet, createStateDrawable(noStateSet));

        return drawable;
    }

    private Drawable createStateDrawable(int[] state) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientCenter(getWidth() / 2, getHeight() / 2);
        // Eight values given as x/y pairs, clockwise from top-left, so each corner is a circular
        // arc.
        drawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});

        if (backgroundColors != null) {
            // The identity check is needed because getColorForState on an empty state set would
            // first match the disabled spec, since an empty set lacks state_enabled. The default
            // drawable would then take the disabled colour.
            if (state == noStateSet) {
                drawable.setColor(backgroundColors.getDefaultColor());
            }else {
                drawable.setColor(backgroundColors.getColorForState(state, backgroundColors.getDefaultColor()));
            }
        }

        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (strokeEnabled) {
            // The stroke colour uses the same state lookup and is transparent when nothing
            // matches. A dash width of zero gives a solid border.
            drawable.setStroke(strokeWidth, strokeColors.getColorForState(state, Color.TRANSPARENT), strokeDashWidth, strokeDashGap);
        }
        // Bounds use the current size, which is 0 while still inside the constructor; View resizes
        // its background to the view before drawing.
        drawable.setBounds(0, 0, getWidth(), getHeight());

        return drawable;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Recycled further down once every value has been read; nothing may read typedArray after
        // recycle().
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.A3G_TextView);

        int textColor = typedArray.getColor(22, getTextColors().getDefaultColor());
        // Alpha is stripped so the derived colours can set their own. For 0xFF336699 the pressed
        // fallback is 0x88336699 and the disabled fallback is 0x55336699, while selected falls
        // back to the full colour.
        int defaultTextColor = 0xFFFFFF & textColor;
        int pressedTextColor = typedArray.getColor(24, 0x88000000 | defaultTextColor);
        int disableTextColor = typedArray.getColor(23, defaultTextColor | 0x55000000);
        int selectedTextColor = typedArray.getColor(25, textColor);
        boolean textBold = typedArray.getBoolean(21, false);
        getPaint().setFakeBoldText(textBold);
        // All lists here share this order. ColorStateList returns the first spec that matches, so
        // pressed and disabled win over selected, and the empty set is last as the catch-all and
        // default colour.
        int[][] states = {pressedStateSet, disabledStateSet, selectedStateSet, noStateSet};
        textColors = new ColorStateList(states, new int[]{pressedTextColor, disableTextColor, selectedTextColor, textColor});

        strokeEnabled = typedArray.getBoolean(0, true);
        radius = typedArray.getDimension(7, 0);
        topLeftRadius = typedArray.getDimension(9, radius);
        bottomRightRadius = typedArray.getDimension(10, radius);
        topRightRadius = typedArray.getDimension(11, radius);
        bottomLeftRadius = typedArray.getDimension(8, radius);
        strokeWidth = (int) typedArray.getDimension(12, 0);
        strokeDashWidth = (int) typedArray.getDimension(6, 0);
        strokeDashGap = (int) typedArray.getDimension(5, 0);

        // Each stroke colour falls back to the matching text colour, so a border with no colour
        // set follows the text.
        int defaultStrokeColor = typedArray.getColor(1, textColor);
        int pressedStrokeColor = typedArray.getColor(3, pressedTextColor);
        int disableStrokeColor = typedArray.getColor(2, disableTextColor);
        int selectedStrokeColor = typedArray.getColor(4, selectedTextColor);
        strokeColors = new ColorStateList(states, new int[]{pressedStrokeColor, disableStrokeColor, selectedStrokeColor, defaultStrokeColor});

        int defaultBackgroundColor = typedArray.getColor(13, Color.TRANSPARENT);
        boolean hasDefaultBackgroundColor = typedArray.hasValue(13);
        // OR can only add alpha bits: 0x00112233 becomes 0x55112233, while an opaque 0xFF112233
        // stays unchanged. When no default background is given, every state falls back to
        // transparent.
        int disabledBackgroundColor = typedArray.getColor(14, hasDefaultBackgroundColor ? defaultBackgroundColor | 0x55000000 : Color.TRANSPARENT);
        int pressesBackgroundColor = typedArray.getColor(15, hasDefaultBackgroundColor ? defaultBackgroundColor | 0x55000000 : Color.TRANSPARENT);
        int selectedBackgroundColor = typedArray.getColor(16, hasDefaultBackgroundColor ? defaultBackgroundColor : Color.TRANSPARENT);
        backgroundColors = new ColorStateList(states, new int[]{pressesBackgroundColor, disabledBackgroundColor, selectedBackgroundColor, defaultBackgroundColor});

        drawableWidth = (int) typedArray.getDimension(20, 0);
        drawableHeight = (int) typedArray.getDimension(19, 0);
        centerContent = typedArray.getBoolean(17, false);

        // Sends the drawables already set back through the override below, so the drawableWidth
        // and drawableHeight just read take effect.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);

        typedArray.recycle();

        // Runs after recycle, which is fine because it uses only fields already copied out of the
        // TypedArray.
        setTextColor(textColors);
        ViewCompat.setBackground(this, createStateBackground());
    }

    /**
     * Arguments come in the order default, pressed, selected, disabled but are stored in the
     * shared spec order. The background is rebuilt because each GradientDrawable keeps its own
     * colour.
     */
    public void setBackgroundColors(int defaultBackgroundColor, int pressedBackgroundColor, int selectedBackgroundColor, int disableBackgroundColor) {
        int[][] states = {pressedStateSet, disabledStateSet, selectedStateSet, noStateSet};
        backgroundColors = new ColorStateList(states, new int[]{pressedBackgroundColor, disableBackgroundColor, selectedBackgroundColor, defaultBackgroundColor});

        ViewCompat.setBackground(this, createStateBackground());
    }

    /**
     * Argument order is top-left, bottom-right, top-right, bottom-left, which is not clockwise.
     * The radius field is left as it was, so getRadius reflects only setRadius or the styled
     * value.
     */
    public void setCornerRadii(float topLeftRadius, float bottomRightRadius, float topRightRadius, float bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.topRightRadius = topRightRadius;
        ViewCompat.setBackground(this, createStateBackground());
    }

    /**
     * Uses the same argument order as setBackgroundColors; stroke colours keep their old values.
     */
    public void setTextColors(int defaultTextColor, int pressedTextColor, int selectedTextColor, int disableTextColor) {
        int[][] states = {pressedStateSet, disabledStateSet, selectedStateSet, noStateSet};
        textColors = new ColorStateList(states, new int[]{pressedTextColor, disableTextColor, selectedTextColor, defaultTextColor});
        setTextColor(textColors);
    }

    /**
     * 设置默认文本颜色,如果当前状态不支持该颜色,将会使用默认色作为该状态颜色
     *
     * @param defaultTextColor 默认文本颜色
     */
    public void setDefaultTextColor(int defaultTextColor) {
        // Keeps the current pressed and disabled colours, taking the new default only where the
        // old list had no match. The rebuilt list has no selected entry, so a selected view shows
        // the default colour.
        int pressedTextColor = textColors.getColorForState(pressedStateSet, defaultTextColor);
        int disableTextColor = textColors.getColorForState(disabledStateSet, defaultTextColor);
        int[][] states = {pressedStateSet, disabledStateSet, noStateSet};
        textColors = new ColorStateList(states, new int[]{pressedTextColor, disableTextColor, defaultTextColor});
        setTextColor(textColors);
    }

    /**
     * 快速实现圆角化
     *
     * @param radius 圆角弧度
     */
    public void setRadius(float radius) {
        this.radius = radius;
        setCornerRadii(radius, radius, radius, radius);
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the frame changed and centring is on. The first drawable present, checked
        // in the order left, right, top, bottom, decides which side gets padding.
        if (changed && centerContent) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable leftDrawable = drawables[0];
            Drawable rightDrawable = drawables[2];
            Drawable topDrawable = drawables[1];
            Drawable bottomDrawable = drawables[3];
            if (leftDrawable != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float bodyWidth = textWidth + leftDrawable.getIntrinsicWidth() + drawablePadding;
                // Example: width 300, text 100, icon 40 and drawable padding 10 give a body of 150
                // and a left padding of (300 - 150) / 2 = 75; right padding is set to 0.
                setPadding((int) (getWidth() - bodyWidth) / 2, getPaddingTop(), 0, getPaddingBottom());
            } else if (rightDrawable != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float bodyWidth = textWidth + rightDrawable.getIntrinsicWidth() + drawablePadding;
                setPadding(0, getPaddingTop(), (int) (getWidth() - bodyWidth) / 2, getPaddingBottom());
            } else if (topDrawable != null) {
                String text = getText().toString();
                getPaint().getTextBounds(text, 0, text.length(), textBounds);
                int drawablePadding = getCompoundDrawablePadding();
                int drawableHeight = topDrawable.getIntrinsicHeight();
                float bodyHeight = textBounds.height() + drawableHeight + drawablePadding;
                // Height uses the tight glyph bounds from getTextBounds, not the line height;
                // left, right and bottom padding are set to 0.
                setPadding(0, (int) (getHeight() - bodyHeight) / 2, 0, 0);
            } else if (bottomDrawable != null) {
                String text = getText().toString();
                getPaint().getTextBounds(text, 0, text.length(), textBounds);
                int drawablePadding = getCompoundDrawablePadding();
                int drawableHeight = bottomDrawable.getIntrinsicHeight();
                float bodyHeight = textBounds.height() + drawableHeight + drawablePadding;
                setPadding(0, 0, 0, (int) (getHeight() - bodyHeight) / 2);
            }
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // A set size replaces the intrinsic one per axis: drawableWidth 48 with drawableHeight 0
        // on a 24x24 icon gives bounds of 48x24.
        if (left != null) {
            int width = drawableWidth <= 0 ? left.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight <= 0 ? left.getIntrinsicHeight() : drawableHeight;
            left.setBounds(0, 0, width, height);
        }
        if (right != null) {
            int width = drawableWidth == 0 ? right.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight <= 0 ? right.getIntrinsicHeight() : drawableHeight;
            right.setBounds(0, 0, width, height);
        }
        if (top != null) {
            int width = drawableWidth == 0 ? top.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight <= 0 ? top.getIntrinsicHeight() : drawableHeight;
            top.setBounds(0, 0, width, height);
        }
        if (bottom != null) {
            int width = drawableWidth == 0 ? bottom.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight <= 0 ? bottom.getIntrinsicHeight() : drawableHeight;
            bottom.setBounds(0, 0, width, height);
        }
        // setCompoundDrawables keeps the bounds just set instead of resetting them to the
        // intrinsic size.
        setCompoundDrawables(left, top, right, bottom);
    }
}
