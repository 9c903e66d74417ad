/*
 * Adds no behaviour of its own. Each of the three constructors passes straight to
 * AppCompatEditText, so views built from XML or in code behave exactly as AppCompat's.
 */
package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text input: an AppCompat EditText (error text through setError, tinted per theme).
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
