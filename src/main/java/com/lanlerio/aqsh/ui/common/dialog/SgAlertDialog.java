/*
 * Alert dialog built on SgDialog that shows one tip text from the dialog_alert layout, which
 * SgDialog places in its content container. Static newInstance factories set the layout, the tip
 * and the button listeners, and fluent setters adjust gravity, size and line spacing, or supply a
 * SpannableStringBuilder with links. These values are only stored; onViewCreated applies them to
 * tv_tip after the parent has added the content, so they must be set before the dialog is shown.
 */
package com.lanlerio.aqsh.ui.common.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

/**
 * 提示弹窗
 */
public class SgAlertDialog extends SgDialog {

    private CharSequence tip;

    private TextView tvTip;

    /**
     * Applied on creation, but replaced by LEFT whenever tipBuilder is set.
     */
    private int gravity = Gravity.CENTER;

    /**
     * -1 means unset; otherwise a dp amount passed through ScreenUtils.dip2px as extra spacing,
     * with the multiplier kept at 1.
     */
    private int lineSpacingExtra = -1;

    private int lineSpacingMultiplier = -1;

    private int tipSize = -1;
    /**
     * When non-null, it replaces tip as the shown text and makes its links clickable.
     */
    private SpannableStringBuilder tipBuilder;

    /**
     * The sure button only dismisses; with no cancel listener, the cancel button just dismisses
     * too.
     */
    public static SgAlertDialog newInstance(CharSequence tip) {
        SgAlertDialog dialog = newInstance(tip, null);
        dialog.setSureClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        return dialog;
    }

    /**
     * The flag is read by getLayoutId and SgDialog.onViewCreated, so it takes effect only because
     * it is set here, before the dialog is shown.
     */
    public static SgAlertDialog newInstanceNewBase(CharSequence tip) {
        SgAlertDialog dialog = newInstance(tip);
        dialog.mIsNewDialog = true;
        return dialog;
    }

    public int getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public int getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must come first: it inflates dialog_alert into the container, and tv_tip is looked up in
        // that content.
        super.onViewCreated(view, savedInstanceState);
        tvTip = view.findViewById(R.id.tv_tip);
        if (tvTip != null) {
            tvTip.setText(tip);
            // An exception here is printed and skips the remaining styling, leaving the plain tip
            // shown.
            try {
                if (lineSpacingExtra != -1)
                    tvTip.setLineSpacing(ScreenUtils.dip2px(getContext(), lineSpacingExtra), 1);
                tvTip.setGravity(gravity);
                if (tipSize != -1) {
                    tvTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tipSize);
                }
                if (tipBuilder != null) {
                    tvTip.setGravity(Gravity.LEFT);
                    tvTip.setMovementMethod(LinkMovementMethod.getInstance());
                    tvTip.setHighlightColor(Color.TRANSPARENT);
                    tvTip.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.login_use_protocol, getContext().getTheme()));
                    tvTip.setText(tipBuilder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setLineSpacingExtra(int lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public void setLineSpacingMultiplier(int lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public SgAlertDialog setTextGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SgAlertDialog setTip(CharSequence tip) {
        this.tip = tip;
        return this;
    }

    @Override
    public void setTipBuild(SpannableStringBuilder tip) {
        this.tipBuilder = tip;
    }

    public SgAlertDialog setTipSize(int tipSize) {
        this.tipSize = tipSize;
        return this;
    }

    public static SgAlertDialog newInstance(CharSequence tip, View.OnClickListener listener) {
        SgAlertDialog dialog = new SgAlertDialog();
        dialog.setLayout(R.layout.dialog_alert);
        dialog.tip = tip;
        dialog.setSureClickedListener(listener);

        return dialog;
    }

    public static SgAlertDialog newInstance(CharSequence tip, View.OnClickListener listener1, View.OnClickListener listener2) {
        SgAlertDialog dialog = new SgAlertDialog();
        dialog.setLayout(R.layout.dialog_alert);
        dialog.tip = tip;
        dialog.setSureClickedListener(listener1);
        dialog.setOnCancleClickListener(listener2);
        return dialog;
    }
}
