/*
 * Builds a vertical index bar of 27 clickable entries, A to Z followed by #, and passes the
 * clicked letter to a single listener.
 */
package com.lanlerio.common.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerio.dawoodwatches.R;

public class LetterView extends LinearLayout {
    private Context context;
    private OnLetterChangedListener listener;

    /**
     * Only this constructor is declared, so the view can be inflated from XML but not built from a
     * context alone; the letters are added immediately.
     */
    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        initLetters();
    }

    /**
     * Each entry gets weight 1, so all 27 share the bar's height equally; the text size 12 is in
     * sp, while the padding of 4 is in pixels.
     */
    private TextView createLetterView(final String letter) {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT, 1);
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.btn_submit_normal));
        textView.setTextSize(12);
        textView.setPadding(0, 4, 0, 4);
        textView.setGravity(Gravity.CENTER);
        textView.setClickable(true);
        textView.setText(letter);
        textView.setOnClickListener(v -> onLetterClick(letter, v));
        return textView;
    }

    private void initLetters() {
        // Adds one view per uppercase letter by walking the char codes from A through Z.
        for (char c = 'A'; c <= 'Z'; c++) {
            TextView tv = createLetterView(c + "");
            addView(tv);
        }
        //井号加在最后面
        TextView tv = createLetterView("#");
        addView(tv);
    }


    /**
     * Clicks are ignored while no listener is set.
     */
    private void onLetterClick(String letter, View v) {
        if (listener != null) {
            listener.onLetterChanged(letter);
        }
    }

    public void setCharacterListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Notified with the letter that was clicked.
     */
    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

}
