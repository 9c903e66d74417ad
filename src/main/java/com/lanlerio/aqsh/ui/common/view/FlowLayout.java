package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Раскладка, переносящая дочерние View на новую строку, когда они не помещаются по ширине.
 */
public class FlowLayout extends ViewGroup {

	/**Дочерние View, сгруппированные по строкам*/
	private List<List<View>> rows = new ArrayList<List<View>>();
	/**Высота каждой строки*/
	private List<Integer> rowHeights = new ArrayList<Integer>();

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	
	/**
	 * Measuring and layout cast every child's params to MarginLayoutParams; this makes children
	 * inflated from XML get them.
	 */
	@Override 
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) { 
		return new MarginLayoutParams(getContext(), attrs); 
	} 
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**Процесс измерения*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Получить размер и режим родительской области
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		
		// итоговые ширина и высота, начиная с внутренних отступов
		int width = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();
		
		// ширина и высота текущей строки
		int lineWidth = 0;
		int lineHeight = 0;
		
		int cCount = getChildCount();
		
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				if (i == cCount - 1) {
					width = Math.max(width, lineWidth + getPaddingLeft() + getPaddingRight());
					height += lineHeight;
				}
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// Размер дочерней области
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			
			// A child that would push the row past sizeWidth less the horizontal padding starts a
			// new row, and the finished row is folded into the totals first. A first child wider
			// than that closes an empty, zero-height row.
			if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
				// Сравнение ширины и высоты, получить реальный размер
				width = Math.max(width, lineWidth + getPaddingLeft() + getPaddingRight());
				lineWidth = childWidth;
				// Увеличить высоту, сброс
				height += lineHeight;
				lineHeight = childHeight;
			} else {
				// без нового ряда
				// Суммируем ширину и берём наибольшую высоту строки
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			// Если это последнее, нужно еще раз добавить
			if (i == cCount - 1) {
				width = Math.max(width, lineWidth + getPaddingLeft() + getPaddingRight());
				height += lineHeight;
			}
			
		}
		
		// В режиме EXACTLY используется размер, заданный родителем
		setMeasuredDimension(
				(modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
						(modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);
		
	}
	
	
	/**Размещение дочерних View по строкам*/
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// onLayout can run many times, so the rows are rebuilt from scratch. rows and rowHeights
		// stay index-aligned.
		rows.clear();
		rowHeights.clear();
		
		// Ширина текущего компонента без внутренних отступов
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		
		int lineWidth = 0;
		int lineHeight = 0;
		// View текущей строки
		List<View> lineViews = new ArrayList<View>();
		
		int cCount = getChildCount();
		
		// проверить размер View всех детей
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			
			// Если View не помещается, начинается новая строка
			if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width) {
				// запись текущей строки LineHeight
				rowHeights.add(lineHeight);
				// запись текущей строки View
				rows.add(lineViews);
				// сброс ширины и высоты строки
				lineWidth = 0;//Новая строка
				// The new row's height starts from this child, margins included.
				lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
				lineViews = new ArrayList<View>();
			}
			lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
			lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
					+ lp.bottomMargin);
			lineViews.add(child);
		}
		// Обработка последней строки
		rowHeights.add(lineHeight);
		// The open row is always appended, so rows holds at least one list even when there are no
		// children.
		rows.add(lineViews);
		
		
		
		// установить позицию дочернего View
		int left = getPaddingLeft();
		int top = getPaddingTop();
		
		// Количество строк
		int lineNum = rows.size();
		
		for (int i = 0; i < lineNum; i++) {
			// текущий ряд
			lineViews = rows.get(i);
			// Текущая строка высота
			lineHeight = rowHeights.get(i);
			
			// Размещение View текущей строки
			for (int j = 0; j < lineViews.size(); j++) {
				View child = lineViews.get(j);
				// GONE children are not laid out.
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				// расчитать левый, верхний, правый, в нижнем углу View, координаты (текущая позиция относительно родительского компонента layout)
				int lc = left + lp.leftMargin;
				int tc = top + lp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();
				
				// Размещение дочернего View
				child.layout(lc, tc, rc, bc);
				
				left += child.getMeasuredWidth() + lp.rightMargin
						+ lp.leftMargin;
			}
			// Each row restarts at the left padding and moves down by that row's tallest child.
			left = getPaddingLeft();
			top += lineHeight;
		}
	}
	
}
