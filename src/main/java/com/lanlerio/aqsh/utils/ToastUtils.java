/*
 * Shows toasts through one shared instance that reuses a single Toast and three layouts inflated
 * on first use: type 0 is plain text, 1 is snack-bar style text and 2 is icon plus text. Callers
 * reset per-message options with obtain(), set them through chained setters, then call show(),
 * which applies position and duration and puts the chosen layout on the toast. init() must supply
 * a context before show(), since the toast and layouts are created from it.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;

import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

/**
 * 描述：三种模式，带有图片和文字的，只有文字的，类似snack bar 的
 */
public class ToastUtils {
	/**
	 * Shared by all callers, so options set by one caller stay until obtain() resets them.
	 */
	private static final ToastUtils instance = new ToastUtils();

	private Toast toast;

	/**
	 * 当前toast的类型。
	 */
	private int type = 0;

	/**
	 * 提示的信息
	 */
	private String message;

	/**
	 * 时长
	 */
	private int duration = Toast.LENGTH_LONG;

	/**
	 * 位置
	 */
	private int gravity = 0;

	/**
	 * 图标
	 */
	private int iconRes;

	/**
	 * 是否动画显示。
	 */
	private boolean animate;

	private int gravityX;

	private int gravityY;

	private View snackBarView;

	private View normalView;

	private View customView;

	private Context context;

	private ToastUtils() {

	}

	private static class ToastViewHolder {
		ImageView imageView;
		TextView textView;
	}


	/**
	 * Resets message, icon, animation, type and position but not duration, so an earlier
	 * setDuration still applies.
	 */
	public static ToastUtils obtain() {
		instance.message = null;
		instance.iconRes = 0;
		instance.animate = false;
		instance.type = 0;
		instance.gravity = 0;
		instance.gravityX = instance.gravityY = 0;
		return instance;
	}

	public void cancel() {
		if (toast != null) {
			toast.cancel();
		}
	}

	public ToastUtils setGravity2(int gravity, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.gravityX = xOffset;
		this.gravityY = yOffset;
		return this;
	}

	public ToastUtils setIconRes( int iconRes) {
		this.iconRes = iconRes;
		return this;
	}

	/**
	 * Only the first context is kept; later calls are logged and ignored.
	 */
	public void init(Context context) {
		if (this.context != null){
			LogHelper.info("---------不可重复初始化ToastUtils-------");
			return;
		}
		this.context = context;
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
	}


	public ToastUtils setDuration( int duration) {
		this.duration = duration;
		return this;
	}

	public void show() {
		if (toast == null){
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		// A gravity of 0 means none was chosen, and the toast is centred.
		if (gravity != 0) {
			toast.setGravity(gravity, gravityX, gravityY);
		} else {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		// 设置toast显示的时间，Toast.LENGTH_SHORT和 Toast.LENGTH_LONG。
		if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
			toast.setDuration(duration);
		}

		if (type == 0) { // 普通的，原生的toast
			if (normalView == null) {
				normalView = LayoutInflater.from(context).inflate(R.layout.toast_normal, null, false);
			}
			final TextView messageView = (TextView) normalView.findViewById(com.bytedance.R.id.message);
			// The text is set from a posted task, which reads the message field when it runs, not
			// when it is posted.
			messageView.post(new Runnable() {
				@Override
				public void run() {
					messageView.setText(message);
				}
			});
			toast.setView(normalView);
		} else if (type == 2) { // 自定义
			// Inflated once; a holder kept in the view tag saves repeated view lookups on later
			// calls.
			if (customView == null) {
				customView = LayoutInflater.from(context).inflate(R.layout.toast_custom1, null, false);

				ToastViewHolder holder = new ToastViewHolder();
				holder.imageView = (ImageView) customView.findViewById(com.bytedance.R.id.image);
				holder.textView = (TextView) customView.findViewById(com.bytedance.R.id.text);
				customView.setTag(holder);
			}

			ToastViewHolder holder = (ToastViewHolder) customView.getTag();

			holder.imageView.setImageResource(iconRes);
			holder.textView.setText(message);
			// The animation starts only when the icon's drawable is an AnimationDrawable.
			if (animate) {
				Drawable drawable = holder.imageView.getDrawable();
				if (drawable != null && drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			}


			toast.setView(customView);
		} else if (type == 1) { // 类似 snack bar 的toast
			if (snackBarView == null) {
				snackBarView = LayoutInflater.from(context).inflate(R.layout.toast_snack_bar, null, false);
			}
			TextView messageView = (TextView) snackBarView.findViewById(com.bytedance.R.id.message);
			messageView.setText(message);
			toast.setView(snackBarView);

		}
		// For a type other than 0, 1 or 2 no view is set here, so the toast shows the view it
		// already had.
		toast.show();
	}

	public ToastUtils setMessage(String message){
		this.message = message;
		return this;
	}

	public ToastUtils setType( @IntRange(from = 0x00, to = 0x02) int type) {
		this.type = type;
		return this;
	}

}
