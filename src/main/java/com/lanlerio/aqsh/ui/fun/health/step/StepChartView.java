/*
 * Draws a seven-day step bar chart and turns taps on it into per-day callbacks. setHealthData
 * lines the caller's list up against the last seven calendar days, oldest first and today last,
 * and stores null for days without an entry. It then reports today's entry to the listener. onDraw
 * lays out a bottom band of weekday labels, seven bars scaled against targetStep, and a dashed
 * target line, and records the bar geometry into fields that onTouchEvent reuses to map a tap's x
 * position to a slot. The shared Calendar is reset to the current time by each method that walks
 * it.
 */
package com.lanlerio.aqsh.ui.fun.health.step;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StepChartView extends View {

    /**
     * Number of days setHealthData fills and passes to DateUtils2.isDayOfMonthInLastDays; onDraw,
     * onTouchEvent and selectDay use a literal seven slots rather than this field.
     */
    private final int dayCount = 7;//显示几天的计步数据
    /**
     * Bars are scaled so that this many steps reaches three quarters of the chart height; at zero
     * or below, bars are scaled against the week's maximum and no dashed line is drawn.
     */
    private int targetStep = 10000;//目标计步数
    /**
     * Holds exactly seven entries after a non-empty setHealthData, index 0 being six days ago and
     * 6 being today; entries may be null, and the list is empty after an empty or null input.
     */
    private final List<HealthData> healthData = new ArrayList<>(dayCount);
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6.
     */
    private String[] weekdayNames = new String[7];
    private String todayLabel;
    private Paint paint = new Paint();
    private int contentTextColor;
    private int selectedColor;
    private int dividerColor;
    private int dimmedColor;
    private PathEffect dashEffect;
    /**
     * These four layout values are captured by the latest onDraw; onTouchEvent depends on them and
     * sees zeros before the first draw.
     */
    private int barSpacing;
    private int barSlot;
    private int paddingStartPx;
    private int paddingEndPx;
    /**
     * Scratch rectangle for text measurement, created lazily in onDraw and reused on every frame.
     */
    private Rect textBounds;
    /**
     * Shared by onDraw and setHealthData, each of which resets it to the current time before
     * stepping it by whole days.
     */
    private Calendar calendar = Calendar.getInstance();
    private DayClickListener clickListener;
    /**
     * Index of the tapped bar, or -1 while no bar has been tapped; it decides which bar onDraw
     * highlights, and setHealthData does not clear it.
     */
    private int selectedIndex = -1;

    public StepChartView(Context context) {
        super(context);
        initResources();
    }

    public StepChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public StepChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * Records the tapped slot, hands that day's entry (possibly null) to the matching listener
     * callback, and redraws so the highlight moves. Callers must ensure healthData holds seven
     * entries and clickListener is non-null, as onTouchEvent does.
     */
    private void selectDay(int index) {
        selectedIndex = index;
        HealthData data = null;
        switch (index) {
            case 0:
                data = healthData.get(index);
                clickListener.onDay0Selected(data);
                break;
            case 1:
                data = healthData.get(index);
                clickListener.onDay1Selected(data);
                break;
            case 2:
                data = healthData.get(index);
                clickListener.onDay2Selected(data);
                break;
            case 3:
                data = healthData.get(index);
                clickListener.onDay3Selected(data);
                break;
            case 4:
                data = healthData.get(index);
                clickListener.onDay4Selected(data);
                break;
            case 5:
                data = healthData.get(index);
                clickListener.onDay5Selected(data);
                break;
            case 6:
                data = healthData.get(index);
                clickListener.onDay6Selected(data);
                break;
        }
        invalidate();
    }

    /**
     * Resolves theme colours and localized weekday names once per instance; every constructor
     * calls it.
     */
    private void initResources() {
        Resources res = getResources();
        contentTextColor = ResourcesCompat.getColor(res, R.color.textColorContent, getContext().getTheme());
        dividerColor = ResourcesCompat.getColor(res, R.color.divider, getContext().getTheme());
        selectedColor = ResourcesCompat.getColor(res, R.color.themeTextColor2, getContext().getTheme());
        dimmedColor = selectedColor + Color.parseColor("#40000000");
        weekdayNames[0] = res.getString(R.string.sunday);
        weekdayNames[1] = res.getString(R.string.monday);
        weekdayNames[2] = res.getString(R.string.tuesday);
        weekdayNames[3] = res.getString(R.string.wednesday);
        weekdayNames[4] = res.getString(R.string.thursday);
        weekdayNames[5] = res.getString(R.string.friday);
        weekdayNames[6] = res.getString(R.string.saturday);
        todayLabel = res.getString(R.string.health_step_today);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public List<HealthData> getHealthData() {
        return healthData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textBounds == null) textBounds = new Rect();
        final float density = getResources().getDisplayMetrics().density;
        // The weekday band under the chart is a fixed 56 dp tall.
        int bottomHeight = (int) (density * 56);
        int height = getHeight();
        int width = getWidth();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingStart = getPaddingLeft();
        int paddingEnd = getPaddingRight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paddingStart = getPaddingStart();
            paddingEnd = getPaddingEnd();
        }

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(dividerColor);
        paint.setPathEffect(null);
        float lineY = height - bottomHeight;
        canvas.drawLine(0, lineY, width, lineY, paint);//底部的分界线
        // Splits the padded width into 23 equal units: each of the seven slots is a 2-unit gap
        // followed by a 1-unit bar, leaving 2 spare units. The drawn bar is internalGap wide,
        // while barWidth is the space before it. With width 230 and no padding the unit is 10 px,
        // bar i spans x 30i+20 to 30i+30, and bar 6 runs from 200 to 210.
        final int internalGap = (width - paddingStart - paddingEnd) / 23;
        final int barWidth = internalGap * 2;
        barSpacing = internalGap;
        barSlot = barWidth;
        paddingStartPx = paddingStart;
        paddingEndPx = paddingEnd;
        //绘制“星期”文字
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        paint.setFakeBoldText(true);
        paint.setColor(selectedColor);
        // The today label sits under bar 6: with no padding, width minus 2.5 units is the centre
        // of that bar (205 in the example above). Its text bounds also set the vertical offset for
        // every weekday label below.
        paint.getTextBounds(todayLabel, 0, todayLabel.length(), textBounds);
        canvas.drawText(todayLabel,
                width - paddingEnd - barWidth - internalGap / 2,
                height - paddingBottom - bottomHeight / 2 - textBounds.height() / 2,
                paint);
        paint.setColor(contentTextColor);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Day of month for today, read before the loop below moves the calendar; when nothing is
        // selected, bars whose currentday parses to this value are highlighted.
        int todayValue = calendar.get(Calendar.DATE);

        // Steps the calendar back one day per pass, so i = 5 labels yesterday and i = 0 labels six
        // days ago. Each label is centred at 3i + 2.5 units, the middle of bar i.
        for (int i = 5; i >= 0; i--) {
            long offset = 24 * 60 * 60 * 1000;
            calendar.setTimeInMillis(calendar.getTimeInMillis() - offset);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            float dayStartX = internalGap * (i + 0.5f) + barWidth * (i + 1);
            float dayCenterY = height - paddingBottom - bottomHeight / 2;
            canvas.drawText(weekdayNames[weekday], dayStartX, dayCenterY - textBounds.height() / 2, paint);
        }

        //绘制图柱
        if (!healthData.isEmpty()) {
            int maxDayStepValue = 0;//本周最大计步
            // Largest step count in the window, skipping empty days; it scales the days above
            // target and, when there is no target, every day.
            for (int i = 0; i < healthData.size(); i++) {
                HealthData data = healthData.get(i);
                if (data != null)
                    maxDayStepValue = Math.max(maxDayStepValue, data.step);
            }

            int chartPaintHeight = height - paddingBottom - paddingTop - bottomHeight;
            int stepBarMaxHeight = chartPaintHeight * 15 / 16;//这个参数修改后，步数柱之间的高度比较会受影响
            int stepBarMiddleHeight = chartPaintHeight * 3 / 4;//目标值对应的柱高
            // Extra height shared by days above target: three quarters of the remaining quarter,
            // so the week's busiest day reaches 3/4 + 3/16 = 15/16 of the chart, the same as
            // stepBarMaxHeight.
            int stepBarMiddleBiggerHeight = (chartPaintHeight - stepBarMiddleHeight) * 3 / 4;

            float stepBarHeightRatio;//超出目标的步数对应的高度比例
            //绘制直方图
            int barHeight;
            // Walks all seven slots, so healthData must hold seven entries here; a null entry
            // draws nothing.
            for (int i = 0; i < 7; i++) {
                HealthData data = healthData.get(i);
                if (data == null) continue;
                // With a chart height of 160 and a target of 10000, 5000 steps give 5000 * 120 /
                // 10000 = 60 px. With a weekly maximum of 20000, 15000 steps give 120 + 30 * 0.5 =
                // 135 px, and 20000 steps give 150 px.
                if (targetStep > 0) {
                    if (data.step > targetStep) {
                        stepBarHeightRatio = ((data.step - targetStep) * 1.0f) / (maxDayStepValue - targetStep);
                        barHeight = (int) (stepBarMiddleHeight + (stepBarMiddleBiggerHeight * stepBarHeightRatio));
                    } else {
                        barHeight = (int) (data.step * stepBarMiddleHeight / targetStep);
                    }
                } else {
                    barHeight = (int) (data.step / (maxDayStepValue) * stepBarMaxHeight);
                }
                //绘制
                if (selectedIndex == -1) {
                    if (ParseUtils.parseIntOrZero(data.currentday) == todayValue) {
                        paint.setColor(selectedColor);
                    } else {
                        paint.setColor(dimmedColor);
                    }
                } else if (selectedIndex == i) {
                    paint.setColor(selectedColor);
                } else {
                    paint.setColor(dimmedColor);
                }
                // Bar i is one unit wide, starts 2 units into its slot, and rises from the bottom
                // divider.
                float left = internalGap * i + barWidth * (i + 1);
                float right = internalGap * i + barWidth * (i + 1) + internalGap;
                float bottom = height - paddingBottom - bottomHeight;
                float top = height - paddingBottom - bottomHeight - barHeight;
                canvas.drawRect(left, bottom, right, top, paint);//矩形条
            }
        }

        //绘制目标值虚线
        if (targetStep > 0) {
            paint.setStrokeWidth(density);
            // Created once: dashes of 10 dp separated by gaps of 5 dp.
            if (dashEffect == null) dashEffect = new DashPathEffect(new float[]{
                    density * 10,
                    density * 5,
                    density * 10,
                    density * 5},
                    0);
            paint.setColor(dividerColor);
            paint.setPathEffect(dashEffect);
            paint.setTextAlign(Paint.Align.LEFT);
            // The dashed line lies a quarter of the chart height below the top padding. That is
            // exactly where a bar of targetStep steps ends, since such a bar is three quarters of
            // the chart tall.
            int lineStepValueY = height - bottomHeight - paddingTop - paddingBottom;
            float lineY1 = (float) (lineStepValueY / 4 + paddingTop);
            canvas.drawLine(0, lineY1, width, lineY1, paint);//4分之一周计步目标值
            //目标值文字
            float stepValueTextSize = 12 * density;
            int stepValueTextX = (int) (stepValueTextSize);
            paint.setColor(contentTextColor);
            paint.setFakeBoldText(true);
            paint.setTextSize(stepValueTextSize);
            paint.getTextBounds("", 0, 0, textBounds);

            // In right-to-left layouts the caption is placed at the left, otherwise at the right,
            // one text size in from the padding and half a line above the dashed line.
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                canvas.drawText("", paddingEnd + stepValueTextX, lineY1 - paint.getFontSpacing() / 2, paint);
            } else {
                canvas.drawText("", width - paddingEnd - stepValueTextX - textBounds.width(), lineY1 - paint.getFontSpacing() / 2, paint);
            }
        }
    }

    /**
     * Consumes every touch event, but acts only on ACTION_UP when a listener is set. It matches
     * the tap's x to one of seven slots, each barSlot + barSpacing pixels wide, starting at
     * paddingStartPx. Slot bounds are exclusive, so a tap exactly on a boundary or left of
     * paddingStartPx selects nothing, and the last slot takes everything to its right. With a 10
     * px unit and no padding, x = 95 falls in slot 3 (90 to 120).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even without data, so the gesture is still consumed.
        if (healthData == null || healthData.isEmpty()) {
            LogHelper.info("没有计步数据");
            return true;
        }

        // View-local x, compared against slot ranges that start at paddingStartPx. Each slot is 3
        // units wide.
        double x = event.getX();
        int actionMasked = event.getAction();
        int boxSpace = barSlot + barSpacing;

        if (MotionEvent.ACTION_UP == actionMasked && clickListener != null) {
            if (x > paddingStartPx && x < paddingStartPx + boxSpace) {
                selectDay(0);
            } else if (x > paddingStartPx + boxSpace && x < paddingStartPx + boxSpace * 2) {
                selectDay(1);
            } else if (x > paddingStartPx + boxSpace * 2 && x < paddingStartPx + boxSpace * 3) {
                selectDay(2);
            } else if (x > paddingStartPx + boxSpace * 3 && x < paddingStartPx + boxSpace * 4) {
                selectDay(3);
            } else if (x > paddingStartPx + boxSpace * 4 && x < paddingStartPx + boxSpace * 5) {
                selectDay(4);
            } else if (x > paddingStartPx + boxSpace * 5 && x < paddingStartPx + boxSpace * 6) {
                selectDay(5);
            } else if (x > paddingStartPx + boxSpace * 6) {
                selectDay(6);
            }
        }

        return true;
    }

    /**
     * Must be set before setHealthData, or the initial today callback is not delivered.
     */
    public void setClickListener(DayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The input must be ordered oldest first: entries are consumed strictly in order and matched
     * only by the day of month parsed from currentday.
     */
    public void setHealthData(@Nullable List<HealthData> healthDatas) {
        healthData.clear();

        calendar.setTimeInMillis(System.currentTimeMillis());

        if (healthDatas == null || healthDatas.isEmpty()) {
            LogHelper.info("健康周数据 is null");
        } else {
            long minus5Days = 6 * 24 * 60 * 60 * 1000l;
            // Moves the calendar to six days ago, which is the first slot.
            calendar.setTimeInMillis(calendar.getTimeInMillis() - minus5Days);
            int date = calendar.get(Calendar.DATE);
            int index = 0;
            while (index < healthDatas.size() && !DateUtils2.isDayOfMonthInLastDays(ParseUtils.parseIntOrZero(healthDatas.get(index).currentday), dayCount)) index++;

            // Fills one slot per day, from six days ago to today. With today the 14th and entries
            // for the 10th and 12th, the slots come out as null, null, day 10, null, day 12, null,
            // null. An entry whose day never matches stays at index and blocks every entry after
            // it.
            while (healthData.size() < 7) {
                // Once the input runs out, the remaining days get null.
                if (healthDatas.size() <= index) {
                    healthData.add(null);
                    long oneDay = 24 * 60 * 60 * 1000;
                    calendar.setTimeInMillis(calendar.getTimeInMillis() + oneDay);
                    date = calendar.get(Calendar.DATE);
                    continue;
                }
                if (date == ParseUtils.parseIntOrZero(healthDatas.get(index).currentday)) {
                    healthData.add(healthDatas.get(index));
                    index++;
                } else {
                    healthData.add(null);
                }

                long oneDay = 24 * 60 * 60 * 1000;
                calendar.setTimeInMillis(calendar.getTimeInMillis() + oneDay);
                date = calendar.get(Calendar.DATE);
            }

            //默认选中最后一天的数据
            if (clickListener != null) {
                // Reports today's slot to the listener even when it is null.
                if (healthData.size() > 6) {
                    clickListener.onDay6Selected(healthData.get(6));
                }
            }
        }

        invalidate();
    }

    public void setTarget(int target) {
        invalidate();
    }

    /**
     * Receives the entry for the tapped slot, or for today after setHealthData; methods 0 to 6 map
     * to six days ago through today and may receive null for a day without data.
     */
    public interface DayClickListener {

        void onDay0Selected(HealthData data);

        void onDay1Selected(HealthData data);

        void onDay2Selected(HealthData data);

        void onDay3Selected(HealthData data);

        void onDay4Selected(HealthData data);

        void onDay5Selected(HealthData data);

        void onDay6Selected(HealthData data);
    }
}
