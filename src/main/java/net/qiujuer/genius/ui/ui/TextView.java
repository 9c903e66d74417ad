/*
 * Builds a state-dependent text view from styled attributes: init reads text, stroke, fill, corner
 * and drawable-size settings and turns them into ColorStateLists over the pressed, disabled,
 * selected and default states. It then sets a StateListDrawable background holding one rounded
 * GradientDrawable per state. Changing the corner radii rebuilds that background. Compound
 * drawables are resized to the configured size whenever they are set, and onLayout can pad the
 * view so a single drawable and the text sit centered together.
 */
package net.qiujuer.genius.ui.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.lanlerio.aqsh.R;

public class TextView extends AppCompatTextView {
    /**
     * stateEmpty matches any state, so it is always placed last; statePressed and stateSelected
     * also require enabled, and stateDisabled matches when enabled is absent.
     */
    private final int[] stateEmpty = new int[]{};
    private final int[] statePressed = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
    private final int[] stateDisabled = new int[]{-android.R.attr.state_enabled};
    private final int[] stateSelected = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};

    // Stroke && Fill-----------------------------------------
    private boolean hasStroke;

    /**
     * Whole pixels for GradientDrawable.setStroke, where a dash width of 0 gives a solid stroke.
     */
    private int strokeWidth, dashWidth, dashGap;
    // All
    private float radius;
    private float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;

    private ColorStateList strokeColors;
    private ColorStateList fillColors;

    // drawables
    private int drawableWidth;
    private int drawableHeight;
    private boolean centerDrawables;

    private final Rect textBounds = new Rect();
    private ColorStateList textColors;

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

    private Drawable createBackground() {
        // Create state
        StateListDrawable drawable = new StateListDrawable();
        // Add state
        drawable.addState(statePressed, createStateDrawable(statePressed));
        // A StateListDrawable uses the first entry that matches, so a view that is both pressed
        // and selected shows the pressed drawable, and the catch-all stateEmpty entry must come
        // last.
        drawable.addState(stateSelected, createStateDrawable(stateSelected));
        drawable.addState(stateDisabled, createStateDrawable(stateDisabled));
        drawable.addState(stateEmpty, createStateDrawable(stateEmpty));
        // Return
        return drawable;
    }

    private Drawable createStateDrawable(final int[] state) {
        // Create drawable
        GradientDrawable drawable = new GradientDrawable();
        // Find center
        drawable.setGradientCenter(getWidth() / 2, getHeight() / 2);
        //All switch
        float[] radii = new float[8];
        // GradientDrawable reads the radii as x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left.
        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadius;
        radii[6] = radii[7] = bottomLeftRadius;
        drawable.setCornerRadii(radii);
        // Set colors
        if (fillColors != null) {
            // Asking the list for an empty state would match the disabled entry, because a
            // negative enabled spec matches a set without enabled, so the default drawable takes
            // the default color directly; the identity test matches only the stateEmpty field
            // itself.
            if (state == stateEmpty) {
                // Empty
                drawable.setColor(fillColors.getDefaultColor());
            } else {
                // Found color
                drawable.setColor(fillColors.getColorForState(state, fillColors.getDefaultColor()));
            }
        }
        // Create
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Stroke
        if (hasStroke) {
            drawable.setStroke(strokeWidth, strokeColors.getColorForState(state, 0), dashWidth, dashGap);
        }
        // Bounds
        drawable.setBounds(0, 0, getWidth(), getHeight());
        // Return
        return drawable;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.A3G_TextView);

        // Text colors
        int colorTextNormal = array.getColor(22, getTextColors().getDefaultColor());
        // The defaults keep the normal color's RGB and replace its alpha: a normal color of
        // 0xFF336699 gives pressed 0x88336699 and disabled 0x55336699.
        int colorTextPressed = array.getColor(24, (0x88000000 | (colorTextNormal & 0xFFFFFF)));
        int colorTextDisabled = array.getColor(23, (0x55000000 | (colorTextNormal & 0xFFFFFF)));
        int colorTextSelected = array.getColor(25, colorTextNormal);

        boolean bold = array.getBoolean(21, false);
        getPaint().setFakeBoldText(bold);

        // Both arrays share one order, and ColorStateList takes the first matching entry, so
        // pressed wins over selected and the default color is the fallback.
        final int[][] states = new int[][]{statePressed, stateDisabled, stateSelected, stateEmpty};
        final int[] textColors = new int[]{colorTextPressed, colorTextDisabled, colorTextSelected, colorTextNormal};
        final ColorStateList textColorState = new ColorStateList(states, textColors);
        this.textColors = textColorState;

        // Radius color
        hasStroke = array.getBoolean(0, true);
        radius = array.getDimension(7, 0);
        // Each corner falls back to the shared radius, which itself defaults to 0.
        topLeftRadius = array.getDimension(9, radius);
        bottomLeftRadius = array.getDimension(8, radius);
        topRightRadius = array.getDimension(11, radius);
        bottomRightRadius = array.getDimension(10, radius);
        strokeWidth = (int) array.getDimension(12, 0);
        dashWidth = (int) array.getDimension(6, 0);
        dashGap = (int) array.getDimension(5, 0);

        // Stroke Color
        int colorStroke = array.getColor(1, colorTextNormal);
        int colorStrokePressed = array.getColor(3, colorTextPressed);
        int colorStrokeDisabled = array.getColor(2, colorTextDisabled);
        int colorStrokeSelected = array.getColor(4, colorTextDisabled);
        final int[] strokeColors = new int[]{colorStrokePressed, colorStrokeDisabled, colorStrokeSelected, colorStroke};
        final ColorStateList strokeColorsState = new ColorStateList(states, strokeColors);
        this.strokeColors = strokeColorsState;

        // Fill color

        // Set fill state color
        int fillColor = array.getColor(13, 0);
        // Without a fill color, every fill state defaults to 0, which is fully transparent.
        boolean hasFill = array.hasValue(13);
        int fillPressedColor = array.getColor(15, hasFill ? 0x55000000 | fillColor : 0);
        int fillDisabledColor = array.getColor(14, hasFill ? 0x55000000 | fillColor : 0);
        int fillSelectedColor = array.getColor(16, hasFill ? fillColor : 0);
        // color
        final int[] colors = new int[]{fillPressedColor, fillDisabledColor, fillSelectedColor, fillColor};
        final ColorStateList colorStateList = new ColorStateList(states, colors);
        this.fillColors = colorStateList;

        drawableWidth = (int) array.getDimension(20, 0);
        drawableHeight = (int) array.getDimension(19, 0);
        centerDrawables = array.getBoolean(17, false);

        // The superclass constructor runs before drawableWidth and drawableHeight are read, so the
        // current drawables go back through the override to take the configured size.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        array.recycle();
        // The background needs all the radius, stroke and fill fields, so it is built last.
        setTextColor(this.textColors);

        ViewCompat.setBackground(this, createBackground());
    }

    /**
     * The parameters come in left-column-first order, unlike the clockwise radii array; radius is
     * left unchanged, and a new background replaces the old one.
     */
    public void setCornerRadii(float topLeft, float bottomLeft, float topRight, float bottomRight) {
        this.topLeftRadius = topLeft;
        this.bottomLeftRadius = bottomLeft;
        this.bottomRightRadius = bottomRight;
        this.topRightRadius = topRight;

        ViewCompat.setBackground(this, createBackground());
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

        // Only the first non-null drawable in left, right, top, bottom order is used, and only
        // when the layout bounds changed.
        if (changed && centerDrawables) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable left_ = drawables[0];
            Drawable right_ = drawables[2];
            Drawable top_ = drawables[1];
            Drawable bottom_ = drawables[3];
            int paddingLeft;

            float packWidth;
            float packHeight;
            String text;

            // Drawables
            if (left_ != null) {
                final TextPaint paint = getPaint();
                packWidth = paint.measureText(getText().toString())
                        + getCompoundDrawablePadding()
                        + left_.getIntrinsicWidth();

                // Half the space left over beside text, drawable padding and icon becomes leading
                // padding: a 300 px view with 100 px of text, 8 px of padding and a 24 px icon
                // gives (300 - 132) / 2 = 84, and the right padding is set to 0.
                paddingLeft = (int) (getWidth() - packWidth) / 2;
                setPadding(paddingLeft, getPaddingTop(), 0, getPaddingBottom());

            } else if (right_ != null) {
                final TextPaint paint = getPaint();
                packWidth = paint.measureText(getText().toString())
                        + getCompoundDrawablePadding()
                        + right_.getIntrinsicWidth();

                paddingLeft = (int) (getWidth() - packWidth) / 2;
                // Mirrors the left case, putting the padding on the right and setting the left
                // padding to 0.
                setPadding(0, getPaddingTop(), paddingLeft, getPaddingBottom());

            } else if (top_ != null) {
                text = getText().toString();
                getPaint().getTextBounds(text, 0, text.length(), textBounds);
                packHeight = textBounds.height()
                        + getCompoundDrawablePadding()
                        + top_.getIntrinsicHeight();

                // The vertical cases use the height of the text's bounding box and set the other
                // three paddings to 0.
                paddingLeft = (int) (getHeight() - packHeight) / 2;
                setPadding(0, paddingLeft, 0, 0);

            } else if (bottom_ != null) {
                text = getText().toString();
                getPaint().getTextBounds(text, 0, text.length(), textBounds);
                packHeight = textBounds.height()
                        + getCompoundDrawablePadding()
                        + bottom_.getIntrinsicHeight();

                paddingLeft = (int) (getHeight() - packHeight) / 2;
                setPadding(0, 0, 0, paddingLeft);
            }
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {

        if (left != null) {
            // Width and height are chosen separately, so a configured width of 48 with no height
            // turns a 24 x 24 icon into 48 x 24; bounds are set here because setCompoundDrawables
            // uses them as given.
            int width = drawableWidth <= 0 ? left.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight > 0 ? drawableHeight : left.getIntrinsicHeight();
            left.setBounds(0, 0, width, height);
        }

        if (right != null) {
            int width = drawableWidth == 0 ? right.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight > 0 ? drawableHeight : right.getIntrinsicHeight();
            right.setBounds(0, 0, width, height);
        }

        if (top != null) {
            int width = drawableWidth == 0 ? top.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight > 0 ? drawableHeight : top.getIntrinsicHeight();
            top.setBounds(0, 0, width, height);
        }

        if (bottom != null) {
            int width = drawableWidth == 0 ? bottom.getIntrinsicWidth() : drawableWidth;
            int height = drawableHeight > 0 ? drawableHeight : bottom.getIntrinsicHeight();
            bottom.setBounds(0, 0, width, height);
        }

        setCompoundDrawables(left, top, right, bottom);
    }

    public void setDefaultTextColor(int color) {
        // Pressed and disabled keep their current colors, but the rebuilt list holds only pressed,
        // disabled and the new default, so a selected view falls back to the default.
        int statePressedColor = textColors.getColorForState(statePressed, color);
        int stateDisabledColor = textColors.getColorForState(stateDisabled, color);
        final int[][] states = new int[][]{statePressed, stateDisabled, stateEmpty};
        final int[] textColors = new int[]{statePressedColor, stateDisabledColor, color};
        final ColorStateList textColorState = new ColorStateList(states, textColors);
        this.textColors = textColorState;
        setTextColor(this.textColors);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Stores the value that getRadius returns and applies it to all four corners.
        setCornerRadii(radius, radius, radius, radius);
    }
}
