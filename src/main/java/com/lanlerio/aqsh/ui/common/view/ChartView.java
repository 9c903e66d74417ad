/*
 * Draws a line chart with a title row, a dashed value grid and connected, shaded data points, all
 * inside draw. setData takes maps holding an Integer under KEY_DATA and a label under KEY_DATE,
 * derives the scale bounds and an average shown as subtitle, then invalidates. draw lays
 * everything out from the view size, padding and measured text bounds. One Paint is shared by
 * every step, so each step sets the color, size, alignment, path effect or alpha it needs.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChartView extends View {
    private final Paint paint;
    /**
     * After setData, minValue is zero or negative and maxValue is at least 4, so the divisor
     * maxValue - minValue used in draw is at least 4.
     */
    private int minValue = 0;
    private int maxValue = 0;

    // 数轴的间距
    private int spacing = 8;
    // 数据节点的半径
    private int pointRadius = 5;

    // 标题文字
    private String title = "";
    // 标题下方的副标题文字
    private String subtitle = "";
    // 当前数值
    private int currentValue = 2000;

    // 标题下的文字之间的间距
    private int textGap = 2;

    // 副标题行右侧的文字说明
    private String suffix = "";

    /**
     * 标题文字的尺寸。
     */
    private float titleSize;

    /**
     * 标题下的文字尺寸。
     */
    private float subtitleSize;
    /**
     * 轴文字的尺寸。
     */
    private float axisTextSize;

    /**
     * 提示文字的尺寸。
     */
    private float hintSize;

    /**
     * 数据列表。<br>
     * {@link Map }<br>
     * KEY_DATA: {@link Integer}<br>
     * KEY_DATE: {@link String}<br>
     */
    private List<Map<String, Object>> dataList;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Default text sizes are scaled-pixel values turned into pixels with the usual +0.5
        // rounding offset, e.g. at scaledDensity 2, 21 becomes 42.5.
        float density = getResources().getDisplayMetrics().scaledDensity;
        titleSize = 21 * density + 0.5f;
        subtitleSize = 14 * density + 0.5f;
        axisTextSize = 14 * density + 0.5f;

        // spacing and textGap are scaled by the same density and truncated; at density 2, spacing
        // 8 becomes 16.
        textGap = (int) (textGap * density);
        spacing = (int) (spacing * density);

        hintSize = 14 * density + 0.5f;

        // Only attributes actually set are visited, so the defaults above stay unless overridden;
        // each case number is a ChartView styleable index.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, com.lanlerio.aqsh.R.styleable.ChartView, defStyleAttr, 0);
        final int us = ta.getIndexCount();
        for (int i = 0; i < us; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    suffix = ta.getString(i);
                    break;
                case 1:
                    subtitleSize = ta.getDimensionPixelSize(attr, 14);
                    break;
                case 2:
                    title = ta.getString(attr);
                    break;
                case 3:
                    titleSize = ta.getDimensionPixelSize(attr, 21);
                    break;
                case 4:
                    hintSize = ta.getDimensionPixelSize(attr, 14);
                    break;
                case 5:
                    axisTextSize = ta.getDimensionPixelSize(attr, 14);
                    break;
            }
        }

        ta.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // draw can run before setData; an empty list still draws the title, grid and axes and
        // skips the point loop.
        if (null == dataList) {
            dataList = new ArrayList<>();
        }

        paint.setColor(Color.WHITE);
        paint.setTextSize(titleSize);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect titleBounds = new Rect();
        paint.getTextBounds(title, 0, title.length(), titleBounds);

        // 绘制左顶部标题。
        canvas.drawText(title, getPaddingLeft(), getPaddingTop() + titleBounds.height(), paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        // 绘制右顶部数值。
        canvas.drawText(String.valueOf(currentValue), getWidth() - getPaddingRight(), getPaddingTop() + titleBounds.height(), paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(subtitleSize);
        Rect subtitleBounds = new Rect();
        paint.getTextBounds(subtitle, 0, subtitle.length(), subtitleBounds);

        // 绘制左顶部标题下方的文字注释。
        canvas.drawText(subtitle, getPaddingLeft(), getPaddingTop() + titleBounds.height() + subtitleBounds.height() + textGap, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.valueOf(suffix), getWidth() - getPaddingRight(), getPaddingTop() + titleBounds.height() + subtitleBounds.height() + textGap, paint);

        paint.setTextSize(axisTextSize);
        Rect lowBounds = new Rect();
        // Only "T" is measured; its height stands for the bottom date labels when reserving space
        // under the axis.
        paint.getTextBounds("Test", 0, 1, lowBounds);

        paint.setTextSize(axisTextSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        // 用于测量最大值文字的宽高。
        String maxValueText = String.valueOf(maxValue);
        Rect maxBound = new Rect();
        paint.getTextBounds(maxValueText, 0, maxValueText.length(), maxBound);

        // 下间距 = 下内边距 + 底部提示文字高度 + 文字与坐标横轴距离
        int bottomHeight = getPaddingBottom() + lowBounds.height() + 10 + (textGap * 2);
        // 顶部间距 = 顶边距 + 顶部内容高度 + 副标题高度 + 文字间距 + 最大值字符
        int topHeight = getPaddingTop() + titleBounds.height() + subtitleBounds.height() + 10 + (textGap * 2) + (maxBound.height() / 2);
        // Example: height 600, topHeight 120, bottomHeight 80 give chartHeight 400 and lineDis
        // 100, four bands between the axes.
        int chartHeight = getHeight() - topHeight - bottomHeight;
        int lineDis = chartHeight / 4;

        // 设置表格辅助线
        PathEffect gridLineEffect = new DashPathEffect(new float[]{spacing, spacing}, 1);
        // 指定行数
        for (int i = 0; i < 5; i++) {
            paint.setColor(Color.WHITE);

            // Labels step by a quarter of the range; with range 40 they read 0, 10, 20, 30, 40
            // upward, shifted down half the label height to centre on each line.
            String value = String.valueOf((maxValue - minValue) / 4 * i);
            canvas.drawText(value, getPaddingLeft() + maxBound.width(), getHeight() - bottomHeight + (maxBound.height() / 2) - lineDis * i, paint);

            // Only the three inner lines are dashed; the i == 0 and i == 4 positions fall on the
            // solid axes drawn after the loop.
            if (i > 0 && i < 4) {
                paint.setPathEffect(gridLineEffect);
                canvas.drawLine(getPaddingLeft() + maxBound.width() + textGap, getHeight() - bottomHeight - lineDis * i, getWidth() - getPaddingRight(), getHeight() - bottomHeight - lineDis * i, paint);
            }
        }

        // 算出图表区域的左边距和宽度
        int rectAreaLeft = getPaddingLeft() + maxBound.width() + spacing + textGap;
        int rectWidth = getWidth() - rectAreaLeft - getPaddingRight();

        // 设置数据轴
        paint.setPathEffect(null);
        canvas.drawLine(rectAreaLeft - spacing, topHeight, getWidth() - getPaddingRight(), topHeight, paint);
        canvas.drawLine(rectAreaLeft - spacing, getHeight() - bottomHeight, getWidth() - getPaddingRight(), getHeight() - bottomHeight, paint);

        // 绘制数据点
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(axisTextSize);
        // Each point is centred in an equal slot; rectWidth 700 with 7 points gives stepWidth 100
        // and x offsets 50, 150, …, 650. The size check avoids dividing by zero.
        int stepWidth = dataList.size() == 0 ? 0 : rectWidth / dataList.size();
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> map = dataList.get(i);

            // Each map needs a non-null Integer under KEY_DATA and a non-null KEY_DATE value, or
            // the unboxing or toString throws.
            int indexValue = (Integer) map.get("KEY_DATA");
            String indexName = map.get("KEY_DATE").toString();

            int left = rectAreaLeft + stepWidth / 2 + stepWidth * (i);
            // Y grows downward, so a point sits value / (maxValue - minValue) of chartHeight above
            // the bottom axis; range 40, chartHeight 400 and value 30 put it 300 px up.
            int top = getHeight() - bottomHeight;

            // 画数据的圆形标记
            canvas.drawCircle(left, top - (indexValue / (float) (maxValue - minValue)) * chartHeight, pointRadius, paint);

            // 画x轴的时间标签。
            canvas.drawText(indexName, left, getHeight() - getPaddingBottom(), paint);

            // 画联系各个数据标记的线
            int left2;
            float top2;
            // From the second point on, each pass draws the segment, shading and label of the
            // previous point, so a one-point list shows no value label.
            if (i > 0) {
                int indexValue2 = (Integer) dataList.get(i - 1).get("KEY_DATA");
                // (i - 1 - i) is -1, so left2 is the previous point's x.
                left2 = left + (i - 1 - i) * stepWidth;
                top2 = getHeight() - bottomHeight - (indexValue2 / (float) (maxValue - minValue)) * chartHeight;

                // 画连线
                float top1 = getHeight() - bottomHeight - (indexValue / (float) (maxValue - minValue)) * chartHeight;
                canvas.drawLine(left, top1, left2, top2, paint);

                // Closed trapezoid from the two points down to the bottom axis, filled at alpha
                // 80, then alpha is restored to 255 for the labels.
                Path path = new Path();
                path.moveTo(left, getHeight() - bottomHeight - (indexValue / (float) (maxValue - minValue)) * chartHeight);
                path.lineTo(left2, (getHeight() - bottomHeight - (indexValue2 / (float) (maxValue - minValue)) * chartHeight));
                path.lineTo(left2, (getHeight() - bottomHeight));
                path.lineTo(left, getHeight() - bottomHeight);
                path.close();

                paint.setAlpha(80);
                canvas.drawPath(path, paint);

                paint.setAlpha(255);

                // 显示点的Y轴数值。
                canvas.drawText(String.valueOf(indexValue2), left2, (getHeight() - bottomHeight - (indexValue2 / (float) (maxValue - minValue)) * chartHeight) - textGap, paint);
                if (i == dataList.size() - 1) {
                    // 画最后一个数值点数值。
                    canvas.drawText(String.valueOf(indexValue), left, (getHeight() - bottomHeight - (indexValue / (float) (maxValue - minValue)) * chartHeight) - textGap, paint);
                }
            }
        }

    }

    /**
     * 设置右顶部显示的当前数值。
     *
     * @param currentValue 当前数值
     */
    public void setCurrentData(int currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    public void setData(List<Map<String, Object>> dataList) {
        // The list is held by reference and must not be null, since size() is called on it below.
        this.dataList = dataList;

        int avg = 0;
        int avgCount = 0;
        int count = 0;

        int max = 0;
        int min = 0;
        for (int i = 0; i < this.dataList.size(); i++) {
            Map<String, Object> map = this.dataList.get(i);

            int value = (Integer) map.get("KEY_DATA");
            count += value;
            avgCount++;

            // max and min start at 0, so max never drops below 0 and min never rises above 0.
            max = Math.max(max, value);
            min = Math.min(min, value);
        }

        if (0 != avgCount) {
            avg = count / avgCount;
        }

        subtitle = getResources().getString(R.string.weekly_avg) + avg;

        // With max 25 and min 0: minValue 0, maxValue (25 + 1 - 0) / 3 * 4 = 32, so labels are 0,
        // 8, 16, 24, 32. The floor of 4 covers an empty or all-zero list.
        minValue = min / 4;
        maxValue = (max + (max % 3) - minValue) / 3 * 4;
        maxValue = Math.max(maxValue, 4);

        invalidate();
    }

}
