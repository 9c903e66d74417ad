/*
 * A text view whose text colour, background fill and border each follow four view states: pressed,
 * disabled, selected and normal. init reads the styleable attributes once and derives any missing
 * state colours from the normal text colour. It then builds ColorStateLists for the text, the
 * stroke and the background. createBackground turns those into a StateListDrawable of rounded
 * GradientDrawables, and the corner and colour setters rebuild it. onLayout can also pad the view
 * so one compound drawable and its text sit centred together, using sizes read in init.
 */
package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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
     * Matches every state, so it stays last in each list. createStateDrawable tests it by
     * reference, so only this exact array takes the default-colour branch.
     */
    private final int EMPTY_STATE[] = new int[]{};

    /**
     * These specs are shared by all three ColorStateLists and the background. Pressed and disabled
     * never overlap because of the enabled flag, but pressed and selected can, and pressed comes
     * first.
     */
    private final int enabledPressedState[] = new int[]{android.R.attr.state_enabled,
            android.R.attr.state_pressed};
    private final int disabledState[] = new int[]{-android.R.attr.state_enabled};
    private final int enabledSelectedState[] = new int[]{android.R.attr.state_enabled,
            android.R.attr.state_selected};

    /**
     * Reused by onLayout to hold the measured text bounds in the top and bottom drawable cases.
     */
    private final Rect textBounds = new Rect();

    private ColorStateList textColors; // pressed, disabled, selected, normal
    private ColorStateList backgroundColors;
    private ColorStateList strokeColors; // pressed, disabled, selected, normal

    /**
     * Base radius from the attribute or setRadius. The four corner fields start from it, but
     * setCornerRadii changes only them.
     */
    private float radius;

    private float cornerTopLeft;
    private float cornerBottomLeft;
    private float cornerBottomRight;
    private float cornerTopRight;

    /**
     * Defaults to true, so a border is drawn unless the attribute turns it off. Width, dash and
     * gap are dimensions truncated to whole pixels.
     */
    private boolean hasStroke;
    private int dashWidth;
    private int dashGap;
    private int strokeWidth;
    /**
     * A value above zero replaces a compound drawable's intrinsic size, both in its bounds and in
     * the centring sums of onLayout.
     */
    private int drawableWidth;
    private int drawableHeight;
    private boolean centerCompoundDrawables;

    /**
     * Each constructor runs init after super, so init sees the text colour and compound drawables
     * the superclass already applied.
     */
    public TextView(Context context) {
        super(context);
        init(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * StateListDrawable uses the first entry whose spec matches, so pressed beats selected. The
     * empty spec comes last and catches every other state.
     */
    private Drawable createBackground() {
        StateListDrawable bg = new StateListDrawable();

        bg.addState(enabledPressedState, createStateDrawable(enabledPressedState));
        bg.addState(enabledSelectedState, createStateDrawable(enabledSelectedState));
        bg.addState(disabledState, createStateDrawable(disabledState));
        bg.addState(EMPTY_STATE, createStateDrawable(EMPTY_STATE));

        return bg;
    }

    /**
     * Reads the view's width and height, which are still 0 when this runs from init before layout.
     */
    private Drawable createStateDrawable(int[] state) {
        GradientDrawable gd1 = new GradientDrawable();

        gd1.setGradientCenter(getWidth() / 2, getHeight() / 2);
        // GradientDrawable takes x,y radius pairs clockwise from top-left: top-left, top-right,
        // bottom-right, bottom-left. Here x equals y for every corner.
        gd1.setCornerRadii(new float[]{cornerTopLeft, cornerTopLeft, cornerTopRight, cornerTopRight,
                cornerBottomRight, cornerBottomRight, cornerBottomLeft, cornerBottomLeft});

        if (backgroundColors != null) {
            // The empty spec reads the default colour directly. Other specs fall back to the
            // default when no entry matches.
            if (state == EMPTY_STATE) {
                gd1.setColor(backgroundColors.getDefaultColor());
            } else {
                gd1.setColor(backgroundColors.getColorForState(state, backgroundColors.getDefaultColor()));
            }
        }
        gd1.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd1.setShape(GradientDrawable.RECTANGLE);
        if (hasStroke) {
            // For the empty spec, the last stroke entry matches any state and gives the normal
            // stroke colour. A dash width of 0 draws a solid line.
            gd1.setStroke(strokeWidth, strokeColors.getColorForState(state, 0),
                    dashWidth, dashGap);
        }
        gd1.setBounds(0, 0, this.getWidth(), this.getHeight());
        return gd1;
    }

    /**
     * Reads every styling attribute once, then installs the text colour list and the background.
     */
    private void init(Context context, AttributeSet attrs) {
        // the numeric indices refer to the attributes of R.styleable.A3G_TextView
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.A3G_TextView);

        // The normal colour falls back to the one the superclass already resolved.
        int defaultTextColor = a.getColor(22, getTextColors().getDefaultColor());

        // Each derived colour keeps the RGB and replaces the alpha. For 0xFF336699, pressed
        // becomes 0x88336699 and disabled 0x55336699, while selected equals normal.
        int defaultTextPressedColor = (defaultTextColor & 0x00FFFFFF) | 0x88000000;
        int defaultTextDisabledColor = (defaultTextColor & 0x00FFFFFF) | 0x55000000;
        int defaultTextSelectedColor = defaultTextColor & 0xFFFFFFFF;

        int textNormalColor = defaultTextColor;
        int textPressedColor = a.getColor(24, defaultTextPressedColor);
        int textDisabledColor = a.getColor(23, defaultTextDisabledColor);
        int textSelectedColor = a.getColor(25, defaultTextSelectedColor);

        boolean bold = a.getBoolean(21, false);
        getPaint().setFakeBoldText(bold);

        // The first matching spec wins and EMPTY_STATE matches everything, so the normal colour
        // sits last. The stroke and background lists reuse this spec array in the same order.
        int states[][] = new int[][]{enabledPressedState, disabledState, enabledSelectedState, EMPTY_STATE};
        int colors[] = new int[]{textPressedColor, textDisabledColor, textSelectedColor, textNormalColor};
        textColors = new ColorStateList(states, colors);

        hasStroke = a.getBoolean(0, true);
        radius = a.getDimension(7, 0);
        cornerTopLeft = a.getDimension(9, radius);
        cornerBottomLeft = a.getDimension(8, radius);
        cornerTopRight = a.getDimension(11, radius);
        cornerBottomRight = a.getDimension(10, radius);
        strokeWidth = (int) a.getDimension(12, 0);
        dashWidth = (int) a.getDimension(6, 0);
        dashGap = (int) a.getDimension(5, 0);

        // Each stroke colour defaults to the matching text colour, so the border follows the text
        // unless its own attributes are set.
        int defaultStrokeNormalColor = a.getColor(1, defaultTextColor);
        int defaultStrokePressedColor = a.getColor(3, textPressedColor);
        int defaultStrokeDisabledColor = a.getColor(2, textDisabledColor);
        int defaultStrokeSelectedColor = a.getColor(4, textSelectedColor);
        int[] strokeColor = new int[]{defaultStrokePressedColor, defaultStrokeDisabledColor, defaultStrokeSelectedColor, defaultStrokeNormalColor};
        strokeColors = new ColorStateList(states, strokeColor);

        // Without a value at index 13, every background entry is 0, which is fully transparent.
        // With one, pressed and disabled OR in alpha bits: 0x00FF0000 gives 0x55FF0000, while an
        // opaque 0xFFFF0000 stays the same.
        int defaultBackgroundNormalColor = a.getColor(13, 0);
        boolean hasBgColor = a.hasValue(13);
        int defaultBackgroundPressedColor = a.getColor(15, hasBgColor ? defaultBackgroundNormalColor | 0x55000000 : 0);
        int defaultBackgroundDisabledColor = a.getColor(14, hasBgColor ? defaultBackgroundNormalColor | 0x55000000 : 0);
        int defaultBackgroundSelectedColor = a.getColor(16, hasBgColor ? defaultBackgroundNormalColor : 0);

        int[] bgColor = new int[]{defaultBackgroundPressedColor, defaultBackgroundDisabledColor, defaultBackgroundSelectedColor, defaultBackgroundNormalColor};
        backgroundColors = new ColorStateList(states, bgColor);

        drawableWidth = (int) a.getDimension(20, 0f);
        drawableHeight = (int) a.getDimension(19, 0f);
        centerCompoundDrawables = a.getBoolean(17, false);

        // The superclass may set compound drawables before drawableWidth and drawableHeight are
        // read. Passing them through the override again resizes them to those values.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);

        a.recycle();

        setTextColor(textColors);
        ViewCompat.setBackground(this, createBackground());
    }

    /**
     * Arguments arrive as normal, pressed, selected, disabled but are stored in the shared spec
     * order. The whole background is then rebuilt.
     */
    public void setBackgroundColors(int defaultBgColor, int pressBgColor, int selectBgColor, int disableBgColor) {
        int states[][] = new int[][]{enabledPressedState, disabledState, enabledSelectedState, EMPTY_STATE};
        int bgColor[] = new int[]{pressBgColor, disableBgColor, selectBgColor, defaultBgColor};
        backgroundColors = new ColorStateList(states, bgColor);
        ViewCompat.setBackground(this, createBackground());
    }

    /**
     * Updates only the four corner fields, leaving radius unchanged, and rebuilds the background
     * with the current colours.
     */
    public void setCornerRadii(float radiusTopLeft, float radiusBottomLeft, float radiusTopRight,
                               float radiusBottomRight) {
        cornerTopLeft = radiusTopLeft;
        cornerBottomLeft = radiusBottomLeft;
        cornerBottomRight = radiusBottomRight;
        cornerTopRight = radiusTopRight;
        ViewCompat.setBackground(this, createBackground());
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only the first non-null drawable in the order left, right, top, bottom is centred, by
     * replacing padding. This happens only when the frame changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed && centerCompoundDrawables) {
            Drawable[] compoundDrawables = getCompoundDrawables();

            Drawable left1 = compoundDrawables[0];
            Drawable right1 = compoundDrawables[2];
            Drawable top1 = compoundDrawables[1];
            Drawable bottom1 = compoundDrawables[3];

            if (left1 != null) {
                // Content width is text plus gap plus icon. For a 300 px view with text 100, gap 8
                // and icon 24, that gives 132, so 84 of padding goes on each side.
                float textWidth = getPaint().measureText(getText().toString()) + getCompoundDrawablePadding()
                        + (drawableWidth > 0 ? drawableWidth : left1.getIntrinsicWidth());
                int padding = (int) (getWidth() - textWidth) / 2;
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            } else if (right1 != null) {
                float textWidth = getPaint().measureText(getText().toString()) + getCompoundDrawablePadding()
                        + (drawableWidth > 0 ? drawableWidth : right1.getIntrinsicWidth());
                int padding = (int) (getWidth() - textWidth) / 2;
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            } else if (top1 != null) {
                // getTextBounds gives the single-line ink height. For a height of 120 with text
                // 20, icon 48 and gap 4, 48 remains, so 24 goes above and below. Left and right
                // padding keep their current values.
                String text = getText().toString();
                getPaint().getTextBounds(text, 0, text.length(), textBounds);

                int iconPadding = getCompoundDrawablePadding();
                int iconHeight = drawableHeight > 0 ? drawableHeight : top1.getIntrinsicHeight();
                int textHeight = textBounds.height();
                int lineCount = textBounds.width() / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());

                int height = getHeight();
                int left2 = getPaddingLeft();
                int top2 = ((int) (height - (textHeight + iconHeight + iconPadding)) / 2);
                setPadding(left2, top2, getPaddingRight(), top2);
            } else if (bottom1 != null) {
                // Uses the same vertical sum as the top case, but here left and right padding
                // become 0.
                String text = getText().toString();
                getPaint().getTextBounds(text, 0, text.length(), textBounds);

                int iconPadding = getCompoundDrawablePadding();
                int iconHeight = drawableHeight > 0 ? drawableHeight : bottom1.getIntrinsicHeight();
                int textHeight = textBounds.height();
                int height = (int) (iconHeight + textHeight + iconPadding);
                int paddingHeight = (int) (getHeight() - height) / 2;
                setPadding(0, paddingHeight, 0, paddingHeight);
            }

        }
    }

    /**
     * Sizes each non-null drawable from drawableWidth and drawableHeight when they are above zero,
     * else from its intrinsic size. setCompoundDrawables then uses those bounds as given.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        if (left != null) {
            int width = drawableWidth > 0 ? drawableWidth : left.getIntrinsicWidth();
            int height = drawableHeight > 0 ? drawableHeight : left.getIntrinsicHeight();
            left.setBounds(0, 0, width, height);
        }
        if (right != null) {
            int width = drawableWidth != 0 ? drawableWidth : right.getIntrinsicWidth();
            int height = drawableHeight > 0 ? drawableHeight : right.getIntrinsicHeight();
            right.setBounds(0, 0, width, height);
        }
        if (top != null) {
            int width = drawableWidth != 0 ? drawableWidth : top.getIntrinsicWidth();
            int height = drawableHeight > 0 ? drawableHeight : top.getIntrinsicHeight();
            top.setBounds(0, 0, width, height);
        }
        if (bottom != null) {
            int width = drawableWidth != 0 ? drawableWidth : bottom.getIntrinsicWidth();
            int height = drawableHeight > 0 ? drawableHeight : bottom.getIntrinsicHeight();
            bottom.setBounds(0, 0, width, height);
        }

        setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Keeps the pressed and disabled colours the current list gives, and makes the new colour the
     * normal one. The new list has three specs: pressed, disabled, then normal.
     */
    public void setDefaultTextColor(int textColor) {
        int defaultPressedColor = textColors.getColorForState(enabledPressedState, textColor);
        int defaultDisabledColor = textColors.getColorForState(disabledState, textColor);
        textColors = new ColorStateList(new int[][]{enabledPressedState, disabledState, EMPTY_STATE}, new int[]{defaultPressedColor, defaultDisabledColor, textColor});
        setTextColor(textColors);
    }

    /**
     * Stores the radius, applies it to all four corners and rebuilds the background.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        setCornerRadii(radius, radius, radius, radius);
    }
}
