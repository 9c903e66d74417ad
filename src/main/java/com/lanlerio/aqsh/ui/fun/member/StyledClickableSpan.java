package com.lanlerio.aqsh.ui.fun.member;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span drawn bold, without shadow, in a fixed color and underlined by default.
 */
public class StyledClickableSpan extends ClickableSpan implements View.OnClickListener {
	private boolean underlineText = true;
	private int textColor;

	public StyledClickableSpan() {
		textColor = Color.parseColor("#8290AF");
	}

	/**
	 * Returns this so it can be chained right after construction.
	 */
	public StyledClickableSpan setUnderlineText(boolean underlineText) {
		this.underlineText = underlineText;
		return this;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Called first so the settings below override the link color and underline that the base
		// span applies.
		super.updateDrawState(ds);
		ds.setColor(textColor);
		ds.setFakeBoldText(true);
		ds.setUnderlineText(underlineText);
		ds.clearShadowLayer();
	}

	public StyledClickableSpan(int color) {
		textColor = color;
	}

	@Override
	public void onClick(View widget) {
		throw null;
	}
}
