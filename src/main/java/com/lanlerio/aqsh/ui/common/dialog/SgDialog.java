/*
 * Configurable dialog fragment that lays out a title, a subtitle, an optional mid icon, a content
 * area and ensure, cancel and close buttons. Callers set options through fluent setters before
 * showing it. Each option is only stored in a field, and onViewCreated reads them once to style
 * and wire the views, so later changes do not reach the screen, except the dismiss listener.
 * Integer options use -1 for unset, and mIsNewDialog picks between the old and new base layouts.
 * Content comes either from a layout id, inflated fresh on each view creation, or from a View
 * passed to setContentView, and onStart then centres the window and sizes its width from the
 * screen.
 */
package com.lanlerio.aqsh.ui.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.aqsh.ui.common.core.BaseDialogFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

public class SgDialog extends BaseDialogFragment {
    private View contentView;

    /**
     * Must be set before the view exists; it picks dialog_base_new in getLayoutId, makes the
     * container visible and keeps the old single-button background from being applied.
     */
    protected boolean mIsNewDialog;

    private FrameLayout frameLayout;

    protected TextView tvTitle;

    protected TextView tvSubTitle;

    private TextView btnOk;

    private View mDivider;

    private boolean mShowMidIcon;
    private int mShowMidIconRes;

    @Override
    public int getLayoutId() {
        if (mIsNewDialog) {
            return R.layout.dialog_base_new;
        }
        return R.layout.dialog_base;
    }

    @Override
    public PageLifecycle getAction() {
        return null;
    }

    /**
     * setOnDismissListener may run before the Dialog exists, so the Dialog's listener is pointed
     * at this fragment here. DialogFragment.dismiss() takes the Dialog's listener off before closing it and calls
     * onDismiss instead, which hands the dismissal on to the stored listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        if (null != dialog) {
            if (null!=mOnDismissListener)
            dialog.setOnDismissListener(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal steps finish before the stored
        // listener sees the event.
        super.onDismiss(dialog);
        if (null != mOnDismissListener) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                // Width is the screen width minus 32 dp, a 16 dp margin on each side once centred;
                // for example, a 1080 px screen where dp2px turns 32 into 96 gives 1080 - 96 = 984
                // px.
                layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 32);
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container holds the dialog's content view; in the new base layout it is made visible
        // here.
        frameLayout = view.findViewById(R.id.container);
        if (mIsNewDialog) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        mDivider = view.findViewById(R.id.divider);
        btnOk = view.findViewById(R.id.btn_ok);
        // -1 keeps the layout's text; any other value is used as a string resource id.
        if (ensureStr != -1) {
            btnOk.setText(ensureStr);
        }
        if (ensureTextColor != -1) {
            btnOk.setTextColor(ResourcesCompat.getColor(getContext().getResources(), ensureTextColor, getContext().getTheme()));
        }
        // The sure listener always runs before the automatic dismiss; setAutoDismiss(false) leaves
        // closing to the listener.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureClickListener != null)
                    onSureClickListener.onClick(v);
                if (autoDismiss)
                    dismiss();
            }
        });


        tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        tvSubTitle = (TextView) view.findViewById(R.id.sub_title);
        // Colour options here are color resource ids resolved against the current theme, not ARGB
        // ints.
        if (titleColor != -1) {
            tvTitle.setTextColor(ResourcesCompat.getColor(getContext().getResources(), titleColor,
                    getContext().getTheme()));
        }
        if (titleTextSize != -1) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        }
        if (titleBgColor != -1) {
            tvTitle.setBackgroundResource(titleBgColor);
        }
        // TextUtils.isEmpty also covers null, so an unset title or subtitle removes its row with
        // GONE rather than leaving empty space.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(subTitle)) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subTitle);
        }

        // Bold is only applied to a visible title; an empty title skips it.
        if (isBoldTitle && !TextUtils.isEmpty(title)) {
            tvTitle.getPaint().setFakeBoldText(true);
        }

        // This view is cast to TextView whenever a text, colour or bold option is set, so the
        // layout must provide a TextView for this id.
        View cancel = view.findViewById(com.jph.takephoto.R.id.btn_cancel);
        if (cancelStr != -1) {
            ((TextView) cancel).setText(cancelStr);
        }
        if (cancelTextColor != -1) {
            ((TextView) cancel).setTextColor(ResourcesCompat.getColor(getContext().getResources(), cancelTextColor, getContext().getTheme()));
        }
        if (isBoldCancel) {
            ((TextView) cancel).getPaint().setFakeBoldText(true);
        }
        if (isBoldEnsure) {
            btnOk.getPaint().setFakeBoldText(true);
        }

        // Backgrounds are applied in order and the last one set wins: resource, then colour, then
        // dialog_alert_btn_bg when cancel is hidden on the old layout, then the new-layout
        // ensureBg and cancelBg.
        if (cancelTextBgRes != -1) {
            cancel.setBackgroundResource(cancelTextBgRes);
        }
        if (cancelBgColor != -1) {
            cancel.setBackgroundColor(getContext().getResources().getColor(cancelBgColor));
        }

        if (ensureTextSize != -1) {
            btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ensureTextSize);
        }
        if (ensureTextBgRes != -1) {
            btnOk.setBackgroundResource(ensureTextBgRes);
        }
        if (ensureBgColor != -1) {
            btnOk.setBackgroundColor(getContext().getResources().getColor(ensureBgColor));
        }

        if (ensureTextColor != -1) {
            btnOk.setTextColor(ResourcesCompat.getColor(getContext().getResources(), ensureTextColor, getContext().getTheme()));
        }
        // Cancel always dismisses after its listener, whatever autoDismiss says; a dismiss that
        // throws is printed instead of passed on.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancleClickListener != null) {
                    onCancleClickListener.onClick(v);
                }
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With cancel hidden the divider goes too, and on the old layout the ensure button takes
        // the single-button background.
        if (!mCancelVisible) {
            cancel.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            if (!mIsNewDialog) {
                btnOk.setBackgroundResource(R.drawable.dialog_alert_btn_bg);
            }
        }

        if (mIsNewDialog) {
            if (ensureBg != -1) {
                btnOk.setBackgroundResource(ensureBg);
            }
            if (cancelBg != -1) {
                cancel.setBackgroundResource(cancelBg);
            }
        }

        // The close icon calls the same cancel listener, so a listener can only tell close from
        // cancel by the clicked view.
        ImageView imageView = view.findViewById(R.id.close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancleClickListener != null) {
                    onCancleClickListener.onClick(v);
                }
                dismiss();
            }
        });
        if (mCloseVisible) {
            // iconClose must be a positive resource id; otherwise the layout's default image
            // stays.
            if (iconClose > 0) {
                imageView.setImageResource(iconClose);
            }
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (mEnsureVisible) {
            btnOk.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.GONE);
        }
        // The whole button row is hidden only when both ensure and cancel are hidden; the close
        // icon is not counted.
        if (!mEnsureVisible && !mCancelVisible) {
            findViewById(R.id.layout_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
        }

        // Needs both the flag and a positive res: setShowMidIcon(true) alone leaves the res at 0
        // and shows nothing, while setShowMidIcon(int) with a positive id sets both and shows the
        // icon and its top container.
        if (mShowMidIcon && mShowMidIconRes > 0) {
            ImageView midIconView = view.findViewById(R.id.icon_dialog);
            midIconView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_top_dialog).setVisibility(View.VISIBLE);
            midIconView.setImageResource(mShowMidIconRes);
        }

        // A layout id wins over setContentView: it is inflated anew on every view creation and
        // replaces contentView, and the container is cleared of earlier children first.
        if (layout > 0) {
            contentView = LayoutInflater.from(getContext()).inflate(layout, null, false);
            frameLayout.removeAllViews();
        }
        if (contentView != null) {
            // A View can have only one parent, so a view kept across a recreated dialog is
            // detached from its old container first, otherwise addView would throw.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            frameLayout.addView(contentView);
        }
    }

    private CharSequence title;
    private CharSequence subTitle;
    private View.OnClickListener onSureClickListener;
    private View.OnClickListener onCancleClickListener;
    /**
     * Content layout id; 0 means none, and the View from setContentView is used instead.
     */
    private int layout;

    /**
     * When true, the ensure button dismisses after its listener; cancel and close always dismiss.
     */
    private boolean autoDismiss = true;
    private boolean mCancelVisible = true;
    private boolean isBoldTitle = false;
    /**
     * -1 marks each int option below as unset; set values are resource ids for strings, colours
     * and drawables, or sizes in dp.
     */
    private int ensureBgColor = -1;
    private int cancelBgColor = -1;
    private int ensureStr = -1;
    private int cancelStr = -1;
    private int ensureTextColor = -1;
    private int cancelTextColor = -1;
    private int titleColor = -1;
    private int ensureTextSize = -1;
    private int titleTextSize = -1;
    private int ensureTextBgRes = -1;
    private int cancelTextBgRes = -1;
    private int titleBgColor = -1;
    /**
     * The close icon starts hidden; ensure and cancel start visible.
     */
    private boolean mCloseVisible = false;
    private boolean mEnsureVisible = true;
    private boolean isBoldCancel = false;
    private boolean isBoldEnsure = false;
    private int iconClose = -1;
    private int ensureBg = -1;
    private int cancelBg = -1;

    /**
     * Returns null while the fragment has no view, so callers must check.
     */
    public View findViewById(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * Null until onViewCreated has run.
     */
    public TextView getEnsureView() {
        return btnOk;
    }

    public SgDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public SgDialog setBoldCancel(boolean boldCancel) {
        isBoldCancel = boldCancel;
        return this;
    }

    public SgDialog setBoldEnsure(boolean boldEnsure) {
        isBoldEnsure = boldEnsure;
        return this;
    }

    public SgDialog setBoldTitle(boolean boldTitle) {
        isBoldTitle = boldTitle;
        return this;
    }

    public SgDialog setCancelBackgroundColor(int cancelBgColor) {
        this.cancelBgColor = cancelBgColor;
        return this;
    }

    public SgDialog setCancelBackgroundRes(int cancelTextBgRes) {
        this.cancelTextBgRes = cancelTextBgRes;
        return this;
    }

    public SgDialog setCancelText(int cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public SgDialog setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public SgDialog setCancelVisible(boolean cancelVisible) {
        mCancelVisible = cancelVisible;
        return this;
    }

    public SgDialog setCloseVisible(boolean closeVisible) {
        mCloseVisible = closeVisible;
        return this;
    }

    /**
     * Ignored while a layout id is set, because the inflated layout replaces this view; the title
     * set here and a later setTitle overwrite each other.
     */
    public void setContentView(String title, View contentView) {
        this.title = title;
        this.contentView = contentView;
    }

    public SgDialog setEnsureBackgroundColor(int ensureBgColor) {
        this.ensureBgColor = ensureBgColor;
        return this;
    }

    public SgDialog setEnsureBackgroundRes(int ensureTextBgRes) {
        this.ensureTextBgRes = ensureTextBgRes;
        return this;
    }

    public SgDialog setEnsureText(int ensureStr) {
        this.ensureStr = ensureStr;
        return this;
    }

    public SgDialog setEnsureTextColor(int ensureTextColor) {
        this.ensureTextColor = ensureTextColor;
        return this;
    }

    public SgDialog setEnsureTextSize(int ensureTextSize) {
        this.ensureTextSize = ensureTextSize;
        return this;
    }

    public SgDialog setEnsureVisible(boolean ensureVisible) {
        mEnsureVisible = ensureVisible;
        return this;
    }

    public SgDialog setIconClose(int iconClose) {
        this.iconClose = iconClose;
        return this;
    }

    /**
     * Use a positive layout id; it takes priority over setContentView.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public SgDialog setOnCancleClickListener(View.OnClickListener onCancleClickListener) {
        this.onCancleClickListener = onCancleClickListener;
        return this;
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Stored for onDismiss to call. If the Dialog already exists, its listener is pointed at this
     * fragment, as in onActivityCreated.
     */
    public SgDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        Dialog dialog = getDialog();
        if(null!=dialog){
            dialog.setOnDismissListener(this);
        }
        return this;
    }

    public SgDialog setShowMidIcon(boolean showMidIcon) {
        mShowMidIcon = showMidIcon;
        return this;
    }

    public SgDialog setSubTitle(CharSequence subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public SgDialog setSureClickedListener(View.OnClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
        return this;
    }

    public SgDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public SgDialog setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    public SgDialog setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public SgDialog setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    /**
     * Any positive id turns the mid icon on; 0 or a negative id turns it off.
     */
    public SgDialog setShowMidIcon(int icon) {
        this.mShowMidIcon = icon > 0;
        this.mShowMidIconRes = icon;
        return this;
    }

    /**
     * No-op here; SgAlertDialog overrides it, so callers holding an SgDialog can pass spannable
     * text.
     */
    public void setTipBuild(SpannableStringBuilder builder) {}
}
