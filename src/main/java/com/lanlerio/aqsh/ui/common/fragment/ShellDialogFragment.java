/*
 * Each setter forwards to one SgDialog method and returns this, so the calls chain before the
 * dialog is shown. Visibility is expressed with View constants and converted to a boolean.
 */
package com.lanlerio.aqsh.ui.common.fragment;

import android.view.View;

import com.lanlerio.aqsh.ui.common.dialog.SgDialog;

/**
 * The dialog shell (title, content, sure and cancel buttons) of SgDialog under the names its
 * callers use. A sure listener takes over the sure button: the dialog then stays open until the
 * listener dismisses it. Without one, sure just closes the dialog.
 */
public class ShellDialogFragment extends SgDialog {

    public ShellDialogFragment setSureListener(View.OnClickListener listener) {
        setSureClickedListener(listener);
        // Auto-dismiss follows the listener, so passing null restores closing on sure.
        setAutoDismiss(listener == null);
        return this;
    }

    public ShellDialogFragment setCancelListener(View.OnClickListener listener) {
        // Forwards to SgDialog's setter under its own name, as it stands.
        setOnCancleClickListener(listener);
        return this;
    }

    public ShellDialogFragment setSureTextRes(int resId) {
        setEnsureText(resId);
        return this;
    }

    public ShellDialogFragment setCancelTextRes(int resId) {
        setCancelText(resId);
        return this;
    }

    /**
     * View.VISIBLE shows the cancel button, any other value hides it.
     */
    public ShellDialogFragment setCancelVisibility(int visibility) {
        // INVISIBLE and GONE both become hidden, because the underlying setter takes a boolean.
        setCancelVisible(visibility == View.VISIBLE);
        return this;
    }

    public ShellDialogFragment setCancelableFlag(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }
}
