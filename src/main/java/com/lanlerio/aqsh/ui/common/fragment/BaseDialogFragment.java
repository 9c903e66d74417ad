/*
 * A view given through setContentView is kept across shows and returned from onCreateView, so one
 * instance can be shown more than once. Call setContentView before the dialog creates its view;
 * without it, onCreateView returns null and the dialog has no content. The style is set in
 * onCreate, before any view exists.
 */
package com.lanlerio.aqsh.ui.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Plain dialog fragment without a title. Its content is either built by the subclass in
 * onCreateView or given once with setContentView. show() commits allowing state loss, so showing
 * after the activity saved its state does not throw.
 */
public class BaseDialogFragment extends DialogFragment {

    private View contentView;

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing getTheme() keeps the current theme. Only the style changes, to drop the title
        // bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view already shown by an earlier dialog is detached first, so it can be added again.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Each call adds this fragment under the given tag in a new transaction.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
