/*
 * Shows a horizontal row of text items in a PopupWindow at the point where the anchor view was
 * last touched, with an optional header view below the row that is shifted sideways to point at
 * that spot. init must run first: it stores the context, items and listener, records raw touch
 * coordinates from every touch on the anchor, opens the popup on a list item long-click or a plain
 * click, and builds the shared drawables and text colors. show builds the window once and reuses
 * it until init runs again. Choosing an item passes the opening view, its list position and the
 * item's index to the listener, then closes the popup.
 */
package com.lanlerio.aqsh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class AnchoredListPopup {

	private PopupWindow popupWindow;
	private Context context;
	private List<String> items;
	private OnPopupItemClickListener itemClickListener;
	private View anchorView;
	/**
	 * View and list position captured when the popup opened, reported back with the chosen item;
	 * selectedPosition is only updated by the list long-click path, so for plain anchor views it
	 * keeps its previous value (initially 0).
	 */
	private View selectedView;
	private int selectedPosition;
	private View headerView;

	/**
	 * Cached sizes in pixels where 0 means not yet known, so show measures each once and reuses
	 * the result on later shows.
	 */
	private int popupWidth;
	private int popupHeight;
	private int screenWidth;
	private int screenHeight;
	private int headerWidth;
	private int headerHeight;

	/**
	 * Pressed/normal backgrounds for the row's first, last and only item, rebuilt by init from
	 * backgroundColor, pressedColor and cornerRadius.
	 */
	private StateListDrawable topItemBackground;
	private StateListDrawable bottomItemBackground;
	private StateListDrawable singleItemBackground;
	private ColorStateList textColors;

	private int normalTextColor = Color.WHITE;
	private int pressedTextColor = Color.WHITE;
	/**
	 * textSize is applied as raw pixels, and cornerRadius, dividerWidth and dividerHeight are used
	 * as pixels too; only the item padding goes through dpToPx.
	 */
	private float textSize = 40.0f;
	private float verticalPadding = 20.0f;
	private float itemMargin = 16.0f;
	private float iconSize = 20.0f;
	private float horizontalPadding = 16.0f;
	private int backgroundColor = Color.DKGRAY;
	private int pressedColor = 0xFF777777;
	private int cornerRadius = 16;
	private int dividerColor = Color.GRAY;
	private int dividerWidth = 1;
	private int dividerHeight = 30;
	/**
	 * Raw screen coordinates of the latest touch on the anchor, written by the touch listener set
	 * in init and read by show to place the popup.
	 */
	private float touchY;
	private float touchX;

	/**
	 * Scales by densityDpi/160 and rounds to nearest: 7 dp on a 480 dpi screen gives 7 × 3 + 0.5 =
	 * 21.5, truncated to 21 px.
	 */
	private int dpToPx(float dp) {
		float density = 160.0F;
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dp * ((float) metrics.densityDpi / density) + 0.5F);
	}

	/**
	 * Square-cornered background for items between the first and last, made fresh for each such
	 * item. The pressed entry is added before the empty state set because a StateListDrawable uses
	 * the first match and the empty set matches every state.
	 */
	private StateListDrawable createItemBackground() {
		StateListDrawable stateList = new StateListDrawable();
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(pressedColor);
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(backgroundColor);
		stateList.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		stateList.addState(new int[]{}, normalDrawable);
		return stateList;
	}

	/**
	 * Read once by init and cached in screenHeight; getScreenWidth below does the same for
	 * screenWidth.
	 */
	private int getScreenHeight() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * UNSPECIFIED specs let the view report its natural, unconstrained size; measureWidth does the
	 * same and reads the width instead.
	 */
	private int measureHeight(View view) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		return view.getMeasuredHeight();
	}

	private int measureWidth(View view) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		return view.getMeasuredWidth();
	}

	/**
	 * Corner radii go in GradientDrawable order top-left, top-right, bottom-right, bottom-left,
	 * two values each, so the first pair of drawables rounds only the left corners (start of the
	 * horizontal row), the second only the right corners (end of the row) and the third all four.
	 */
	private void buildBackgrounds() {
		GradientDrawable topPressedDrawable = new GradientDrawable();
		topPressedDrawable.setColor(pressedColor);
		topPressedDrawable.setCornerRadii(
				new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}
		);
		GradientDrawable topNormalDrawable = new GradientDrawable();
		topNormalDrawable.setColor(backgroundColor);
		topNormalDrawable.setCornerRadii(
				new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}
		);
		topItemBackground = new StateListDrawable();
		topItemBackground.addState(new int[]{android.R.attr.state_pressed}, topPressedDrawable);
		topItemBackground.addState(new int[]{}, topNormalDrawable);

		GradientDrawable bottomPressedDrawable = new GradientDrawable();
		bottomPressedDrawable.setColor(pressedColor);
		bottomPressedDrawable.setCornerRadii(
				new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}
		);
		GradientDrawable bottomNormalDrawable = new GradientDrawable();
		bottomNormalDrawable.setColor(backgroundColor);
		bottomNormalDrawable.setCornerRadii(
				new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}
		);
		bottomItemBackground = new StateListDrawable();
		bottomItemBackground.addState(new int[]{android.R.attr.state_pressed}, bottomPressedDrawable);
		bottomItemBackground.addState(new int[]{}, bottomNormalDrawable);

		GradientDrawable singlePressedDrawable = new GradientDrawable();
		singlePressedDrawable.setColor(pressedColor);
		singlePressedDrawable.setCornerRadii(
				new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}
		);
		GradientDrawable singleNormalDrawable = new GradientDrawable();
		singleNormalDrawable.setColor(backgroundColor);
		singleNormalDrawable.setCornerRadii(
				new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}
		);
		singleItemBackground = new StateListDrawable();
		singleItemBackground.addState(new int[]{android.R.attr.state_pressed}, singlePressedDrawable);
		singleItemBackground.addState(new int[]{}, singleNormalDrawable);
	}

	/**
	 * The pressed entry comes first so it wins over the catch-all empty state set.
	 */
	private void buildTextColors(int pressedColor, int normalColor) {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{}
		};
		int[] colors = new int[]{pressedColor, normalColor};
		textColors = new ColorStateList(states, colors);
	}

	private void show() {
		// Nothing is shown on an Activity that is finishing, since its window is going away.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// The views and window are built only on the first show after init; later shows reuse them
		// and only recompute the header shift and position.
		if (popupWindow == null) {
			// Vertical container holding the item row on top and the optional header below it.
			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
					)
			);
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout listLayout = new LinearLayout(context);
			listLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
					)
			);
			listLayout.setOrientation(LinearLayout.HORIZONTAL);
			listLayout.setBackgroundDrawable(singleItemBackground);
			contentLayout.addView(listLayout);

			if (headerView != null) {
				LinearLayout.LayoutParams headerParams;
				// A header that already has LayoutParams must have LinearLayout.LayoutParams,
				// because they are cast and then centred in the vertical container.
				if (headerView.getLayoutParams() == null) {
					headerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
					);
				} else {
					headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
				}
				headerParams.gravity = Gravity.CENTER;
				headerView.setLayoutParams(headerParams);
				contentLayout.addView(headerView);
			}

			TextView itemTextView;
			for (int i = 0; i < items.size(); i++) {
				itemTextView = new TextView(context);
				itemTextView.setTextColor(textColors);
				itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				itemTextView.setPadding(dpToPx(7.0F), dpToPx(5.0F), dpToPx(7.0F), dpToPx(5.0F));
				itemTextView.setClickable(true);

				final int index = i;
				// The listener gets the view and position captured when the popup opened plus this
				// item's index; with no listener set, a click neither reports nor dismisses.
				itemTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(selectedView, selectedPosition, index);
							dismiss();
						}
					}
				});
				itemTextView.setText(items.get(i));

				// Background by place in the row: first of several gets left-rounded corners, last
				// of several right-rounded, a lone item all corners, anything between square
				// corners. Three items give left, square, right.
				if ((items.size() > 1) && (i == 0)) {
					itemTextView.setBackgroundDrawable(topItemBackground);
				} else if ((items.size() > 1) && (i == (items.size() - 1))) {
					itemTextView.setBackgroundDrawable(bottomItemBackground);
				} else if (items.size() == 1) {
					itemTextView.setBackgroundDrawable(singleItemBackground);
				} else {
					itemTextView.setBackgroundDrawable(createItemBackground());
				}
				listLayout.addView(itemTextView);

				// A divider follows every item but the last, so n items get n - 1 dividers,
				// vertically centred in the row.
				if ((items.size() > 1) && (i != (items.size() - 1))) {
					View divider = new View(context);
					LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, dividerHeight);
					dividerParams.gravity = Gravity.CENTER;
					divider.setLayoutParams(dividerParams);
					divider.setBackgroundColor(dividerColor);
					listLayout.addView(divider);
				}
			}

			// Width comes from the item row alone, without the header; height below is the row
			// height plus headerHeight, which stays 0 with no header.
			if (popupWidth == 0) {
				popupWidth = measureWidth(listLayout);
			}
			// The header has LayoutParams by now (set above), so an explicit positive width or
			// height wins and measuring is only the fallback for WRAP_CONTENT or MATCH_PARENT.
			if ((headerView != null) && (headerWidth == 0)) {
				if (headerView.getLayoutParams().width > 0) {
					headerWidth = headerView.getLayoutParams().width;
				} else {
					headerWidth = measureWidth(headerView);
				}
			}
			if ((headerView != null) && (headerHeight == 0)) {
				if (headerView.getLayoutParams().height > 0) {
					headerHeight = headerView.getLayoutParams().height;
				} else {
					headerHeight = measureHeight(headerView);
				}
			}
			if (popupHeight == 0) {
				popupHeight = measureHeight(listLayout) + headerHeight;
			}
			// Focusable, so the popup takes focus while shown.
			popupWindow = new PopupWindow(contentLayout, popupWidth, popupHeight, true);
			popupWindow.setTouchable(true);
			// A non-null background lets the popup close on outside touches on platform versions
			// that need one for that.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		// Shift the header so it points at the touch position while staying inside the popup's rounded edges
		if (headerView != null) {
			float rightX = (float) screenWidth - touchX;
			// With popupWidth 600, headerWidth 40 and cornerRadius 16: touchX 100 is in the left
			// half and above the 36 px limit, so the shift is 100 - 300 = -200 and the header
			// centre sits 100 px from the popup's left edge; touchX 10 is clamped to 36 - 300 =
			// -264. The right side mirrors this with rightX, the distance from the touch to the
			// screen's right edge.
			if (touchX < popupWidth / 2.0F) {
				if (touchX < headerWidth / 2.0F + cornerRadius) {
					headerView.setTranslationX(headerWidth / 2.0F + cornerRadius - popupWidth / 2.0F);
				} else {
					headerView.setTranslationX(touchX - popupWidth / 2.0F);
				}
			} else if (rightX < popupWidth / 2.0F) {
				if (rightX < headerWidth / 2.0F + cornerRadius) {
					headerView.setTranslationX(popupWidth / 2.0F - headerWidth / 2.0F - cornerRadius);
				} else {
					headerView.setTranslationX(popupWidth / 2.0F - rightX);
				}
			} else {
				// Away from both screen edges the popup is centred on the touch, so the header
				// stays centred.
				headerView.setTranslationX(0);
			}
		}
		// With Gravity.CENTER the offsets are measured from the screen centre, so half the screen
		// size is subtracted from the raw touch point, and the window is raised by popupHeight -
		// headerHeight. For screenHeight 1920, touchY 1000, popupHeight 150 and headerHeight 30
		// the y offset is 1000 - 960 - 150 + 30 = -80.
		popupWindow.showAtLocation(anchorView, Gravity.CENTER,
				(int) touchX - screenWidth / 2, (int) touchY - screenHeight / 2 - popupHeight + headerHeight);
	}

	/**
	 * Does nothing when the window was never built, is already hidden, or the Activity is
	 * finishing.
	 */
	public void dismiss() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Must run before the anchor can open the popup; clearing popupWindow makes the next show
	 * rebuild the views from the new items.
	 */
	public void init(Context context, View anchorView, List<String> items, OnPopupItemClickListener itemClickListener) {
		this.context = context;
		this.anchorView = anchorView;
		this.items = items;
		this.itemClickListener = itemClickListener;
		popupWindow = null;
		// Returning false leaves the event unconsumed, so the anchor's own click or long-click
		// handling still runs after the coordinates are stored.
		anchorView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				AnchoredListPopup.this.touchX = event.getRawX();
				AnchoredListPopup.this.touchY = event.getRawY();
				return false;
			}
		});
		// List anchors open the popup on item long-click and return true to consume it, so no
		// ordinary click follows; any other view opens it on click and leaves selectedPosition
		// unchanged.
		if (anchorView instanceof AbsListView) {
			((AbsListView) anchorView).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					selectedView = view;
					selectedPosition = position;
					show();
					return true;
				}
			});
		} else {
			anchorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedView = v;
					show();
				}
			});
		}
		// Screen size is read only once per instance and kept across later init calls.
		if (screenWidth == 0) {
			screenWidth = getScreenWidth();
		}
		if (screenHeight == 0) {
			screenHeight = getScreenHeight();
		}
		buildBackgrounds();
		buildTextColors(pressedTextColor, normalTextColor);
	}

	/**
	 * view is the anchor or list row that opened the popup, position its list position, and index
	 * the chosen entry in items.
	 */
	public interface OnPopupItemClickListener {
		void onItemClick(View view, int position, int index);
	}
}
