/*
 * Shows a one-button notice whose text and click handler are passed to newInstance and kept in
 * plain fields rather than fragment arguments. Creating the view removes the title, makes the
 * window background transparent and turns off back-press and outside-touch cancelling, so the
 * submit button is the only way out. Pressing it dismisses the dialog before running the caller's
 * listener.
 */
package com.lanlerio.aqsh.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanlerio.dawoodwatches.R;

public class NoticeDialog extends DialogFragment{
    private TextView contentText;
    private View submitButton;

    private String message;
    private View.OnClickListener listener;

    public static NoticeDialog newInstance(String message, View.OnClickListener listener) {
       NoticeDialog noticeDialog = new NoticeDialog();
       noticeDialog.message = message;
       noticeDialog.listener = listener;
       return noticeDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy restored after a configuration change has neither message nor listener, and the
        // recreated caller shows the notice again, so the copy closes.
        if (savedInstanceState != null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentText = view.findViewById(com.bytedance.R.id.content);
        submitButton = view.findViewById(R.id.submit);

        contentText.setText(message);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // The listener is optional; with null the button only dismisses.
                if (listener != null) listener.onClick(v);
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If the fragment manager throws IllegalStateException, for example once its state has
            // been saved, the exception is dropped and the notice is simply not shown, with
            // nothing reported to the caller.
            super.show(manager, tag);
        } catch (IllegalStateException ignored){}
    }

}
