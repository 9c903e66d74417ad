/*
 * Input dialog built on SgDialog that puts an EditText from the dialog_prompt layout into the
 * content area, prefilled with tip and styled with an optional hint and background. When the sure
 * button is pressed, the keyboard is hidden and the typed text goes to the InputConfirmListener
 * along with the dialog. Because autoDismiss defaults to true in SgDialog, the dialog then closes
 * unless setAutoDismiss(false) was called.
 */
package com.lanlerio.aqsh.ui.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.dawoodwatches.R;

public class SgPromptDialog extends SgDialog {

    private CharSequence tip;

    private EditText tvTip;
    /**
     * 0 means unset here, unlike the -1 that SgDialog uses.
     */
    private int backgroundRes;

    private CharSequence hint;

    public static SgPromptDialog newInstance(CharSequence tip, InputConfirmListener listener) {
        final SgPromptDialog dialog = new SgPromptDialog();
        dialog.setLayout(R.layout.dialog_prompt);
        dialog.tip = tip;
        dialog.setSureClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboardFromView(v.getContext(), v);
                if (listener != null && dialog.tvTip != null) {
                    listener.onConfirm(dialog, dialog.tvTip.getText().toString());
                }
            }

        });
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTip = view.findViewById(R.id.tv_tip);
        tvTip.setHint(hint);
        if(0 != backgroundRes){
            tvTip.setBackgroundResource(backgroundRes);
        }
        // An empty tip leaves the layout's own text in place.
        if (!TextUtils.isEmpty(tip))
            tvTip.setText(tip);
        // Runs last, so the initializer can override the hint, background and text set above.
        if (null != initEditListener) {
            initEditListener.initEdit(tvTip);
        }
    }

    public SgPromptDialog setEtBackgroundResource(int backgroundResource){
        this.backgroundRes = backgroundResource;
        return this;
    }

    public interface EditTextInitializer {
        void initEdit(EditText editText);
    }

    private EditTextInitializer initEditListener;

    public SgPromptDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public SgPromptDialog setInitEditListener(EditTextInitializer editTextInitializer) {
        this.initEditListener = editTextInitializer;
        return this;
    }

    public interface InputConfirmListener {
        void onConfirm(SgPromptDialog dialog, String result);
    }
}
