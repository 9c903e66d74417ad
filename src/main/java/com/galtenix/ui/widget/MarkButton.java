/*
 * Extends the Genius UI Button to draw a red circular badge with short text over its top-right
 * corner, and to keep its compound drawables and text centred together. Styled attributes read in
 * the constructor supply the badge offsets, badge text size, extra badge radius, the auto-layout
 * switch and the icon padding. Setting compound drawables records which sides hold icons and their
 * summed size, then requests layout. onLayout uses that placement, the text bounds and an
 * estimated line count to compute paddings that centre the whole block. The badge text from
 * setMarkData is drawn in onDraw after the button itself, so it sits on top.
 */
package com.galtenix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.lanlerio.aqsh.R;

import net.qiujuer.genius.ui.widget.Button;

public class MarkButton extends Button {
    /**
     * Reused for every badge draw; it is reset at the start of each onDraw so nothing from a
     * previous draw carries over.
     */
    private final Paint paint = new Paint();
    /**
     * Filled by getTextBounds with the badge text's pixel bounds; its width and height set both
     * the circle's position and its radius.
     */
    private final Rect markBounds = new Rect();
    private final Rect buttonTextBounds = new Rect();
    /**
     * Set only by setCompoundDrawablesWithIntrinsicBounds, and decides which paddings onLayout
     * rewrites.
     */
    private IconPlacement iconPlacement;
    private int iconPadding;
    private String markData;
    /**
     * Summed intrinsic heights of the top and bottom drawables, or of whichever one is set;
     * updated only for a vertical placement, so it keeps its old value after switching to side
     * icons.
     */
    private int verticalIconSize;
    /**
     * Summed intrinsic widths of the left and right drawables, or of whichever one is set; updated
     * only for a side placement.
     */
    private int horizontalIconSize;
    /**
     * When false, onLayout keeps the current paddings and skips all centring.
     */
    private boolean autoLayout = true;
    private float markPaddingTop;
    private float markPaddingRight;
    private float markTextSize;
    private float markPadding;

    public MarkButton(Context context) {
        this(context, null);
    }

    public MarkButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    /**
     * Estimates lines as the single-line text width divided by the available width, rounded up,
     * ignoring word breaks: 250 px of text in 100 px gives ceil(2.5) = 3. Empty text or a
     * non-positive width gives 0. When the button's own paint is returned, its text size is set to
     * the given size.
     */
    protected int measureLineCount(String text, float textSize, float width)
    {
        if (TextUtils.isEmpty(text) || width <= 0)
            return 0;
        Paint paint=getPaint();
        if(paint==null)
            paint=new Paint();

        paint.setTextSize(textSize);
        float v=paint.measureText(text);
        int lineCount = (int)Math.ceil(v/width);
        return lineCount ;
    }
    /**
     * Reads six styled attributes by index: badge top offset (4), badge right offset (3), badge
     * text size (5, default 10 dp scaled by density), extra radius (2), auto-layout (1, default
     * true) and icon padding (0, default 10 px). The array is recycled, then the button text size
     * is forced to 12 sp, replacing any size from the style.
     */
    public MarkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.MarkButton);
        this.markPaddingTop = typedArray.getDimension(4,0);
        this.markPaddingRight = typedArray.getDimension(3, 0);
        this.markTextSize = typedArray.getDimension(5,10 * density);
        this.markPadding=typedArray.getDimension(2,0);
        this.autoLayout = typedArray.getBoolean(1, true);
        this.setIconPadding(typedArray.getDimensionPixelSize(0, 10));
        typedArray.recycle();
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
    }
    /**
     * Top and bottom padding are reported as 0 to every caller of these getters, including
     * onLayout, which passes them back to setPadding for the sides it leaves unchanged.
     */
    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public int getPaddingBottom() {
        return 0;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the colour, size and alignment left from the previous draw.
        paint.reset();

        if (!TextUtils.isEmpty(markData)) {
            paint.setAntiAlias(true);
            paint.setTextSize(markTextSize);
            paint.getTextBounds(markData, 0, markData.length(), markBounds);

            // Here x is the badge's vertical centre and y its horizontal centre, so drawCircle and
            // drawText take y first. For 20x10 px text bounds, the centre lies markPaddingTop + 5
            // from the top and markPaddingRight + 10 in from the right edge.
            float x = markPaddingTop + markBounds.height() / 2;
            float y = getWidth() - ( markPaddingRight + markBounds.width() / 2);
            // The radius is half the diagonal of the text bounds plus markPadding: for 20x10 px,
            // sqrt(100 + 25) ≈ 11.2 px before padding. The products and divisions use int
            // arithmetic, so odd sizes round down before the square root.
            double radiusX = markBounds.width() * markBounds.width() / 4;
            double radiusY = markBounds.height() * markBounds.height() / 4;
            double radius = Math.sqrt(radiusX+radiusY)+markPadding;

            paint.setColor(0xFFFF0000);
            canvas.drawCircle(y, x, (float) radius, paint);

            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
            final Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifts the baseline so the text's ascent-to-descent box is centred on the circle's
            // vertical centre.
            float baseHeight = x - fm.descent + (fm.descent - fm.ascent) / 2;
            canvas.drawText(markData, y, baseHeight, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after the superclass layout, so the width, height and text are current before the
        // paddings are computed.
        super.onLayout(changed, left, top, right, bottom);
        if (!autoLayout) {
            return;
        }

        Paint paint = this.getPaint();
        String text = this.getText().toString();
        paint.getTextBounds(text, 0, text.length(), buttonTextBounds);
        int textWidth = buttonTextBounds.width();
        // Horizontal centring: the content is the icon widths, one iconPadding per icon, and the
        // text width. With a 200 px button, a 24 px left icon, iconPadding 10 and 60 px text,
        // contentWidth is 94 and leftPadding is 100 - 47 = 53.
        int iconCount = iconPlacement == IconPlacement.LEFT_AND_RIGHT ? 2 : 1;
        int contentWidth = horizontalIconSize + iconPadding * iconCount + textWidth;
        int leftPadding = (int) (getWidth() / 2.0 - contentWidth / 2.0);

        // Vertical centring stacks the icon heights, one iconPadding per icon and one text-bounds
        // height per estimated line. The available width subtracts the current left and right
        // paddings, which a previous onLayout may have set.
        int count = measureLineCount(text,getTextSize(),getMeasuredWidth()-getPaddingLeft()-getPaddingRight());
        int textHeight = buttonTextBounds.height();
        iconCount = iconPlacement == IconPlacement.TOP_AND_BOTTOM ? 2 : 1;
        contentWidth = verticalIconSize + iconPadding * iconCount + textHeight*count;
        int topPadding = (int) (getHeight() / 2.0 - contentWidth / 2.0);

// 修正lineSpace
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            topPadding = (int) (topPadding - getLineSpacingExtra() * (count - 1));

        // The drawable padding becomes iconPadding minus the computed offset; in the example
        // above, 10 - 53 = -43 px.
        switch (iconPlacement) {
            case LEFT:
            case RIGHT:
            case LEFT_AND_RIGHT:
                this.setCompoundDrawablePadding(-leftPadding + iconPadding);
                break;
            default:
                this.setCompoundDrawablePadding(-topPadding + iconPadding);
                break;
        }
        // Only the sides that hold icons receive the centring offset; the other sides get 0 or
        // their current padding. NONE falls to the default, which re-applies the current paddings.
        switch (iconPlacement) {
            case LEFT:
                this.setPadding(leftPadding, this.getPaddingTop(), 0,
                        this.getPaddingBottom());
                break;
            case RIGHT:
                this.setPadding(0, this.getPaddingTop(), leftPadding,
                        this.getPaddingBottom());
                break;
            case LEFT_AND_RIGHT:
                this.setPadding(leftPadding, this.getPaddingTop(), leftPadding,
                        this.getPaddingBottom());
                break;
            case TOP:
                this.setPadding(this.getPaddingLeft(), topPadding, this.getPaddingRight(),
                        this.getPaddingBottom());
                break;
            case BOTTOM:
                this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(),
                        topPadding);
                break;
            case TOP_AND_BOTTOM:
                this.setPadding(this.getPaddingLeft(), topPadding, this.getPaddingRight(),
                        topPadding);
                break;
            default:
                this.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
                        this.getPaddingRight(), this.getPaddingBottom());
                break;
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

        // Side icons take precedence: when left or right is set, top and bottom icons change
        // neither the placement nor the sizes.
        if (left != null && right != null) {
            horizontalIconSize = left.getIntrinsicWidth() + right.getIntrinsicWidth();
            iconPlacement = IconPlacement.LEFT_AND_RIGHT;
        } else if (left != null) {
            horizontalIconSize = left.getIntrinsicWidth();
            iconPlacement = IconPlacement.LEFT;
        } else if (right != null) {
            horizontalIconSize = right.getIntrinsicWidth();
            iconPlacement = IconPlacement.RIGHT;
        } else if (top != null && bottom != null) {
            verticalIconSize = top.getIntrinsicHeight() + bottom.getIntrinsicHeight();
            iconPlacement = IconPlacement.TOP_AND_BOTTOM;
        } else if (top != null) {
            verticalIconSize = top.getIntrinsicHeight();
            iconPlacement = IconPlacement.TOP;
        } else if (bottom != null) {
            verticalIconSize = bottom.getIntrinsicHeight();
            iconPlacement = IconPlacement.BOTTOM;
        } else {
            iconPlacement = IconPlacement.NONE;
        }

        // Requested so that onLayout recomputes the paddings for the new icons.
        requestLayout();
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
        // Padding affects layout, unlike the badge setters below, which only invalidate to trigger
        // a redraw.
        requestLayout();
    }

    /**
     * Null or empty text hides the badge on the next draw.
     */
    public void setMarkData(String markData) {
        this.markData = markData;
        this.invalidate();
    }

    public void setMarkPaddingRight(float markPaddingRight) {
        this.markPaddingRight = markPaddingRight;
        this.invalidate();
    }

    public void setMarkPaddingTop(float markPaddingTop) {
        this.markPaddingTop = markPaddingTop;
        this.invalidate();
    }
    /**
     * Adds to the badge radius beyond half the text diagonal.
     */
    public void setPaddingMark(float pad) {
        this.markPadding=pad;
        this.invalidate();
    }

    /**
     * Which sides hold compound drawables, derived in setCompoundDrawablesWithIntrinsicBounds.
     */
    enum IconPlacement {
        NONE, LEFT_AND_RIGHT, LEFT, RIGHT, TOP, BOTTOM, TOP_AND_BOTTOM
    }
}
