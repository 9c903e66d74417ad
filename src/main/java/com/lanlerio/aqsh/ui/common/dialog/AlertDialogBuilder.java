/*
 * Builds and shows a custom alert dialog with a title, a message, an optional sub-message and up
 * to two buttons. build() inflates view_alertdialog, hides every part and creates the Dialog. It
 * must be called before any setter, because each setter writes to views assigned there. Setters
 * record what was given in the titleShown, msgShown, hasPositive and hasNegative flags. show()
 * then hands those flags to applyState(), which makes the chosen parts visible and picks the
 * button backgrounds just before the dialog appears. Each button click runs the caller's listener
 * first and then dismisses.
 */
package com.lanlerio.aqsh.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerio.dawoodwatches.R;

public class AlertDialogBuilder {
    private Context context;
    private Display display;

    private Dialog dialog;

    private TextView titleView;
    private TextView subMsgView;
    private TextView msgView;
    private Button negButton;
    private Button posButton;
    private ImageView lineView;

    /**
     * These flags are written by the setters and read only by applyState() at show time. All start
     * false, so a dialog with nothing set gets the default OK button.
     */
    private boolean titleShown = false;
    private boolean msgShown = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Turns the recorded flags into visibility and backgrounds. It only ever sets views VISIBLE,
     * so a part made visible by an earlier show() stays visible on a later one. With neither title
     * nor message, the title view is still shown, but with its text cleared.
     */
    private void applyState() {
        if (!titleShown && !msgShown) {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleShown) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (msgShown) {
            msgView.setVisibility(View.VISIBLE);
        }

        // No button was set: the positive button becomes an OK button with the standalone
        // background and a listener that only dismisses.
        if (!hasPositive && !hasNegative) {
            posButton.setText(R.string.ok);
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.g_button_background);
            posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        // With both buttons, each gets the border drawable for its side and the divider image
        // between them is shown. With only one button, as in the two cases below, the divider
        // stays hidden.
        if (hasPositive && hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.g_btn_left_bottom_border);
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.g_btn_right_bottom_border);
            lineView.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.g_btn_left_bottom_border);
        }

        if (!hasPositive && hasNegative) {
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.g_btn_right_bottom_border);
        }
    }

    /**
     * Inflates with a null parent, so the root's size comes from the layout params set below. All
     * parts start GONE and become visible only through setSubMessage() or applyState().
     */
    public AlertDialogBuilder build() {
        View contentView = LayoutInflater.from(context).inflate(
            R.layout.view_alertdialog, null);

        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.lLayout_bg);

        titleView = (TextView) contentView.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);

        msgView = (TextView) contentView.findViewById(R.id.txt_msg);
        msgView.setVisibility(View.GONE);

        negButton = (Button) contentView.findViewById(R.id.btn_neg);
        negButton.setVisibility(View.GONE);

        posButton = (Button) contentView.findViewById(R.id.btn_pos);
        posButton.setVisibility(View.GONE);

        lineView = (ImageView) contentView.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);

        subMsgView = (TextView) contentView.findViewById(R.id.txt_msg1);
        subMsgView.setVisibility(View.GONE);

        // The dialog uses the AlertDialogStyle theme. The background layout then gets 85% of the
        // default display's width, with its height wrapping content. For example, a display 1080
        // px wide gives (int) 918.0 = 918 px.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(contentView);

        // 调整dialog背景大小
        layout.setLayoutParams(new FrameLayout.LayoutParams(
            (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Marks the message as shown whatever the resource's text is, unlike the String overload.
     */
    public AlertDialogBuilder setMessage(int strId) {
        msgView.setText(strId);
        msgShown = true;
        return this;
    }

    /**
     * Null or empty text clears the message and unflags it, so an empty call made before show()
     * hides a message set earlier.
     */
    public AlertDialogBuilder setMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msgView.setText("");
            msgShown = false;
        } else {
            msgView.setText(msg);
            msgShown = true;
        }
        return this;
    }

    /**
     * Unlike title and message, the sub-message is made visible at once and has no flag. Null or
     * empty input leaves it as it was.
     */
    public AlertDialogBuilder setSubMessage(String msg) {

        if (!TextUtils.isEmpty(msg)) {
            subMsgView.setText(msg);
            subMsgView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The wrapper calls the caller's listener, if any, before dismissing. The listener therefore
     * runs while the dialog is still showing, and it cannot keep the dialog open.
     */
    public AlertDialogBuilder setNegativeButton(int strId,
                final View.OnClickListener listener) {
        hasNegative = true;
        negButton.setText(strId);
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
     * An exactly empty string falls back to the cancel string resource. Any other text, including
     * whitespace, is used as given.
     */
    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
            hasNegative = true;
        if ("".equals(text)) {
            negButton.setText(R.string.cancel);
        } else {
            negButton.setText(text);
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

    public AlertDialogBuilder setPositiveButton(int strId,
                final View.OnClickListener listener) {
        hasPositive = true;
        posButton.setText(strId);
        posButton.setOnClickListener(new View.OnClickListener() {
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
     * Works like the negative String overload, with the OK resource as the fallback for an empty
     * string.
     */
    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
            hasPositive = true;
        if ("".equals(text)) {
            posButton.setText(R.string.ok);
        } else {
            posButton.setText(text);
        }
        posButton.setOnClickListener(new View.OnClickListener() {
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
     * Also lets the title wrap. The message is limited to maxLine lines.
     */
    public AlertDialogBuilder setMessageMaxLines(int maxLine) {
        titleView.setSingleLine(false);
        msgView.setSingleLine(false);
        msgView.setMaxLines(maxLine);
        return this;
    }

    /**
     * true gives one line; false allows up to ten lines.
     */
    public AlertDialogBuilder setMessageSingleLine(boolean single) {
        msgView.setSingleLine(single);
        if (single) {
            msgView.setMaxLines(1);
        } else {
            msgView.setMaxLines(10);
        }
        return this;
    }

    
    public AlertDialogBuilder setTitle(int strId) {
        titleView.setText(strId);
        titleShown = true;
        return this;
    }

    /**
     * Null or empty clears and unflags the title. The title then stays hidden at show time unless
     * the message is unflagged too, in which case it shows empty.
     */
    public AlertDialogBuilder setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
            titleShown = false;
        } else {
            titleView.setText(title);
            titleShown = true;
        }
        return this;
    }

    /**
     * applyState() must run before dialog.show() so the visibility and the default button are in
     * place when the window appears.
     */
    public void show() {
        applyState();
        dialog.show();
    }
}
