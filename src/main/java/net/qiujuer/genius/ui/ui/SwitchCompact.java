/*
 * Extends SwitchCompat with the same three constructor forms; each passes its arguments to the
 * matching superclass constructor and then calls init with the context.
 */
package net.qiujuer.genius.ui.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchCompact extends SwitchCompat {
    public SwitchCompact(Context context) {
        super(context);
        init(context);
    }

    public SwitchCompact(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchCompact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }
}
