/*
 * A dialog fragment built on SgDialog that shows a scrollable tip, whose text comes from a string
 * resource parsed as HTML. newInstance() sets the layout, the resource id and the confirm
 * listener. onViewCreated() then fills the tip view once the view exists.
 */
package com.lanlerio.aqsh.ui.common.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.dawoodwatches.R;

public class SgScrollAlertDialog extends SgDialog {
    // UI references.
    private TextView tvTip;
    private TextView scrollTipView;

    private int tipResid;
    private int tipSize = -1;

    /**
     * tipResid must be a valid string resource id, because onViewCreated() looks it up with
     * getString().
     */
    public static SgScrollAlertDialog newInstance(int tipResid, View.OnClickListener onClickListener) {
        SgScrollAlertDialog dialog = new SgScrollAlertDialog();
        dialog.setLayout(R.layout.dialog_scroll_alert);

        dialog.tipResid = tipResid;
        dialog.setSureClickedListener(onClickListener);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollTipView = (TextView) view.findViewById(R.id.tv_tip_scorll);

        // A layout without tv_tip_scorll is left as it is. On API 24 and later the legacy-mode
        // fromHtml is used; older versions use the one-argument form.
        if(scrollTipView != null) {
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
                scrollTipView.setText(Html.fromHtml(getContext().getString(tipResid), Html.FROM_HTML_MODE_LEGACY));
            } else {
                scrollTipView.setText(Html.fromHtml(getContext().getString(tipResid)));
            }
        }
    }

    /**
     * Returns this so it can be chained after newInstance().
     */
    public SgScrollAlertDialog setTipSize(int tipSize) {
        this.tipSize = tipSize;
        return this;
    }
}
