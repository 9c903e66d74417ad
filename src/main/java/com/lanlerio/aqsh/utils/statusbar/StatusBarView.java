/*
 * Plain View with no added behaviour, used as the tinted overlay that StatusBarHelper places under
 * the status bar.
 */
package com.lanlerio.aqsh.utils.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
