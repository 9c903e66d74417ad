/*
 * Builds a dialog with a title, a single text input and up to two buttons, whose positive button
 * hands the typed text to an InputCallback. As in the alert builder, build() inflates
 * view_promptdialog, hides every part and creates the Dialog, so it must run before any setter.
 * Setters store flags, and show() applies them through applyState() right before displaying.
 * getDialog() and getInputView() give callers the dialog and the input field. This matters because
 * the two-argument positive button does not dismiss the dialog when a callback is given.
 */
package com.lanlerio.aqsh.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerio.dawoodwatches.R;

import net.qiujuer.genius.ui.widget.Button;

public class PromptDialogBuilder {
    private Context context;
    private Display display;

    private Dialog dialog;

    private LinearLayout layout;

    private TextView titleView;
    private EditText inputView;
    private Button negButton;
    private Button posButton;
    private ImageView lineView;
    private TextView labelView;

    /**
     * These flags are read by applyState() at show time.
     */
    private boolean titleShown = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;
    private boolean labelShown = false;

    /**
     * Receives the input field's text at the moment the positive button is clicked.
     */
    public interface InputCallback {
        void onInput(String value);
    }

    public PromptDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * The title view is always made visible, with its text cleared when no title was set, and the
     * input field is always shown. Buttons follow the same four cases as in the alert builder, but
     * they keep their layout backgrounds.
     */
    private void applyState() {
        if (!titleShown) {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleShown) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (labelShown) {
            labelView.setVisibility(View.VISIBLE);
        }

        inputView.setVisibility(View.VISIBLE);

        // No button was set: the positive button becomes OK and only dismisses.
        if (!hasPositive && !hasNegative) {
            posButton.setText(R.string.ok);
            posButton.setVisibility(View.VISIBLE);
            posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        if (hasPositive && hasNegative) {
            posButton.setVisibility(View.VISIBLE);

            negButton.setVisibility(View.VISIBLE);

            lineView.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            posButton.setVisibility(View.VISIBLE);

        }

        if (!hasPositive && hasNegative) {
            negButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates with a null parent, and every part starts GONE. The background then gets 85% of the
     * display width, so a display 720 px wide gives 612 px.
     */
    public PromptDialogBuilder build() {
        View contentView = LayoutInflater.from(context).inflate(
            R.layout.view_promptdialog, null);
        layout = (LinearLayout) contentView.findViewById(R.id.lLayout_bg);
        titleView = (TextView) contentView.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);

        inputView = (EditText) contentView.findViewById(R.id.txt_msg);
        inputView.setVisibility(View.GONE);

        negButton = (Button) contentView.findViewById(R.id.btn_neg);
        negButton.setVisibility(View.GONE);

        posButton = (Button) contentView.findViewById(R.id.btn_pos);
        posButton.setVisibility(View.GONE);

        lineView = (ImageView) contentView.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);

        labelView = (TextView) contentView.findViewById(R.id.txt_label);
        labelView.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(contentView);

        // 调整dialog背景大小
        layout.setLayoutParams(new FrameLayout.LayoutParams(
            (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * The value is applied directly to the EditText as its android.text.InputType flags.
     */
    public PromptDialogBuilder setInputType(int type) {
        inputView.setInputType(type);
        return this;
    }

    public PromptDialogBuilder setInput(String str) {
        if ("".equals(str)) {
            inputView.setText("");
        } else {
            inputView.setText(str);
        }
        return this;
    }

    public PromptDialogBuilder setHint(int resId) {
        inputView.setHint(resId);
        return this;
    }

    /**
     * Replaces all filters on the input with a single length cap, so any filter set earlier is
     * dropped. For example, a length of 6 stops input after six characters.
     */
    public PromptDialogBuilder setMaxLength(int length) {
        inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(length)});
        return this;
    }

    /**
     * Any negative id selects the cancel string. A click runs the listener, if any, and then
     * dismisses.
     */
    public PromptDialogBuilder setNegativeButton(int strId, final View.OnClickListener listener) {
        hasNegative = true;
        if (strId < 0) {
            negButton.setText(R.string.cancel);
        } else {
            negButton.setText(strId);
        }
        negButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * With a callback, a click only reports the text and leaves the dialog open, so the caller
     * must dismiss through getDialog(). Without a callback, a click just dismisses. A negative id
     * selects the OK string.
     */
    public PromptDialogBuilder setPositiveButton(int strId, final InputCallback callback) {
        hasPositive = true;
        if (strId < 0) {
            posButton.setText(R.string.ok);
        } else {
            posButton.setText(strId);
        }
        posButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onInput(inputView.getText().toString());
                } else {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * When once is true, the dialog is dismissed right after the callback returns. When it is
     * false, a click behaves as in the two-argument overload.
     */
    public PromptDialogBuilder setPositiveButton(int strId, final InputCallback callback, final boolean once) {
        hasPositive = true;
        if (strId < 0) {
            posButton.setText(R.string.ok);
        } else {
            posButton.setText(strId);
        }
        posButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onInput(inputView.getText().toString());
                    if (once) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public PromptDialogBuilder setTitle(int strId) {
        titleShown = true;
        titleView.setText(strId);
        return this;
    }

    /**
     * Unlike the alert builder, an empty title still sets titleShown. Either way, applyState()
     * shows the title view.
     */
    public PromptDialogBuilder setTitle(String title) {
        titleShown = true;
        if ("".equals(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * applyState() has to come first so that the input and the buttons are visible when the window
     * appears.
     */
    public void show() {
        applyState();
        dialog.show();
    }

    public PromptDialogBuilder setLabel(String labelString) {
        return this;
    }
}
