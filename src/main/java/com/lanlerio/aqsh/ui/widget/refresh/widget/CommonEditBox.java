/*
 * Compound input field that inflates a layout holding an icon, a label, a text box, a status icon
 * and error text. It then configures them from styled XML attributes: the icon, label text, hint,
 * normal and error status drawables, an input mode, a length limit and a line limit. Errors are
 * shown through updateError, which depends on errorType. In normal mode an error message replaces
 * the text box, while in no_msg mode the text turns red and its previous color is kept so clearing
 * the error can restore it. A click on the box clears the error and focuses the text, and only the
 * typed text survives state saving, through SavedState.
 */
package com.lanlerio.aqsh.ui.widget.refresh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class CommonEditBox extends LinearLayout {
    private ImageView icon;
    private TextView label;
    private EditText editText;
    private ImageView iconDone;
    private TextView errorView;
    private Drawable normalIcon;
    private Drawable errorIcon;
    /***
     * 控件的错误类型
     */
    public ErrorType errorType = ErrorType.normal;
    /***
     * 是否报错
     */
    public boolean inError = false;

    private String originalText;
    private int originalColor = Integer.MAX_VALUE;
    private boolean editable = true;

    public CommonEditBox(Context context) {
        this(context, null);
    }

    public CommonEditBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this box, so the
        // findViewById calls below find them among its own children.
        mInflater.inflate(R.layout.view_common_edittext, this);
        icon = (ImageView) findViewById(com.bytedance.R.id.icon);
        label = (TextView) findViewById(R.id.label);
        editText = (EditText) findViewById(com.bytedance.R.id.text);
        iconDone = (ImageView) findViewById(R.id.ic_done);
        errorView = (TextView) findViewById(R.id.error);


        editText.setId((int) (Math.random() * Integer.MAX_VALUE));

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, com.lanlerio.aqsh.R.styleable.CommonEditBox, defStyleAttr, 0);

        // icon的resId
        int iconResId = a.getResourceId(3, 0);
        // A resource id of 0 means the attribute at index 3 is absent or empty, so the icon is
        // hidden instead of leaving a blank slot.
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        } else {
            icon.setVisibility(GONE);
        }

        // label
        List<InputFilter> filters = new ArrayList<>();
        // The label is hidden both when the attribute is missing and when it is present but empty.
        if (a.hasValue(5)) {
            String labelName = a.getString(5);
            label.setText(labelName);

            if (TextUtils.isEmpty(labelName)) {
                label.setVisibility(GONE);
            }

        } else {
            label.setVisibility(GONE);
        }

        if (a.hasValue(2)) {
            editText.setHint(a.getString(2));
        }

        // The normal and error drawables are only stored here; they appear in iconDone when
        // updateError runs, and if an attribute is absent its drawable stays null and iconDone
        // then shows no image.
        if (a.hasValue(0)) {
            normalIcon = a.getDrawable(0);
        }

        if (a.hasValue(1)) {
            errorIcon = a.getDrawable(1);
        }

        if (a.hasValue(4)) {
            int inputType = a.getInteger(4, 0);
            // Mode 1 makes a masked password field. Mode 3 makes a phone field limited to 19
            // characters of '+' and digits, and mode 2 makes a number field. Any other value
            // leaves the input type from the layout.
            if (inputType == 1) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else if (inputType == 3) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                filters.add(new InputFilter.LengthFilter(19));
                filters.add(DigitsKeyListener.getInstance("+0123456789"));
            } else if (inputType == 2) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }

        if (a.hasValue(6)) {
            // Every filter is applied in turn, so when this limit and the phone limit of 19 are
            // both present, the shorter one governs.
            filters.add(new InputFilter.LengthFilter(a.getInteger(6, Integer.MAX_VALUE)));
        }

        if (a.hasValue(7)) {
            editText.setMaxLines(a.getInteger(7, Integer.MAX_VALUE));
        }
        // The status icon starts hidden, and only updateError makes it visible.
        iconDone.setVisibility(GONE);

        // setFilters replaces the text box's filters, so it is skipped when nothing was collected,
        // which keeps any filters set by the layout.
        if (!filters.isEmpty()) {
            int length = filters.size();
            InputFilter[] inputFilters = new InputFilter[length];
            for (int i = 0; i < length; i++) {
                inputFilters[i] = filters.get(i);
            }
            editText.setFilters(inputFilters);
        }
        // The TypedArray must not be read after this recycle call.
        a.recycle();
    }

    /**
     * Both setError overloads pass showError true: a non-null message enters the error branch,
     * while setError(null) clears the error and shows the normal icon as a success mark.
     */
    public void setError(int resId) {
        showErrorRes(resId, true);
    }

    public void setError(String msg) {
        updateError(msg, true);
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public void showErrorRes(int errorResId, boolean showError) {
        String errorMsg = getContext().getString(errorResId);
        updateError(errorMsg, showError);
    }

    public void updateError(String msg, boolean showError) {
        // A null msg clears the error. With showError true, the normal icon is shown. With false,
        // focus moves to the text, the cursor goes to its end and the status icon is hidden.
        if (errorType == ErrorType.normal) {
            if (msg == null) {
                //弄好了
                inError = false;
                errorView.setText("");
                errorView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                if (showError) {
                    iconDone.setImageDrawable(normalIcon);
                    iconDone.setVisibility(View.VISIBLE);
                } else {
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                    iconDone.setVisibility(View.GONE);
                }
            } else {
                inError = true;
                iconDone.setImageDrawable(errorIcon);
                iconDone.setVisibility(View.VISIBLE);
                errorView.setText(msg);
                errorView.setVisibility(View.VISIBLE);
                // The text box is made INVISIBLE rather than GONE, so it keeps its place in the
                // layout while the error text is visible.
                editText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (msg == null) {
                // Integer.MAX_VALUE marks that no color has been saved yet, so clearing before any
                // error leaves the text color untouched.
                if (originalColor != Integer.MAX_VALUE) {
                    editText.setTextColor(originalColor);
                }
                if (showError) {
                    iconDone.setImageDrawable(normalIcon);
                    iconDone.setVisibility(View.VISIBLE);
                } else {
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                    iconDone.setVisibility(View.GONE);
                }

                inError = false;

            } else {
                // The color is captured only on the first error of a run; capturing on a repeated
                // error would save red as the color to restore.
                if (!inError) {
                    originalColor = editText.getCurrentTextColor();
                    originalText = editText.getText().toString();
                }

                inError = true;
                iconDone.setImageDrawable(errorIcon);
                iconDone.setVisibility(View.VISIBLE);
                editText.setTextColor(Color.RED);
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getIcon() {
        return icon;
    }

    public ImageView getIconDone() {
        return iconDone;
    }

    public TextView getLabel() {
        return label;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs only when this box is inflated from XML, so a box built in code
        // gets no click-to-clear listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateError(null, false);
            }
        });
    }

    /***
     * 错误显示方式，输入框改变颜色错误显示方式<br>
     * 还是在输入框下面显示错误内容
     */
    public static enum ErrorType {
        /***
         * 只在输入框下显示错误原因
         */
        normal,
        /***
         * 不显示错误，只在输入框改变颜色
         */
        no_msg

    }

    /**
     * Parcelable holder for the typed text; the Parcel constructor reads fields in the order
     * writeToParcel writes them: superclass state first, then text.
     */
    static class SavedState extends BaseSavedState {
        String text;

        /**
         * Parcelable requires this CREATOR to rebuild SavedState objects from a Parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(text);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.text = in.readString();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            // super still receives the whole SavedState object, which it accepts because
            // SavedState extends BaseSavedState.
            if (state != null && state instanceof SavedState) {
                editText.setText(((SavedState) state).text);
            }
            super.onRestoreInstanceState(state);
        } catch (Exception e) {

        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState ss = new SavedState(p);
        // Only the text is saved; error state, colors and focus are not, so a restored box starts
        // with inError false.
        ss.text = editText.getText().toString();
        return ss;
    }


    /**
     * Both hierarchy methods are empty, so calling them on this box neither saves nor restores any
     * state through the container.
     */
    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
    }

    @Override
    public void saveHierarchyState(SparseArray<Parcelable> container) {
    }
}
