/*
 * Edit page for one saved entry: it shows the entry's network name, nickname and icon, and lets
 * the user pick a new icon in SelectionIconFragment. The edited entry is then passed to the
 * presenter. onIconSelected both draws the chosen icon and records its position for the save. When
 * the presenter calls onEntrySaved, the new values go to the WifiSaveListener and the page pops
 * itself off the back stack.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.ui.fun.jxsh.action.JxshCommitPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.EditWifiPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.EditWifiView;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.IconSelectionListener;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.WifiSaveListener;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.SecurityIcons;
import com.lanlerio.dawoodwatches.R;

public class EditWifiFragment extends BaseFragment<EditWifiPresenter> implements View.OnClickListener, EditWifiView, IconSelectionListener {

    public static EditWifiFragment newInstance(WifiSaveListener wifiSaveListener, JxshEntry entry) {
        EditWifiFragment fragment = new EditWifiFragment();
        fragment.resultListener = wifiSaveListener;
        fragment.entry = entry;

        return fragment;
    }


    /**
     * Stays -1 until onIconSelected runs, called either from showEntry or from the icon picker.
     */
    private int iconPosition = -1;
    private JxshEntry entry;
    private WifiSaveListener resultListener;
    private TextView wifiNameView;
    private TextView arrowView;
    private EditText nickNameInput;

    @Override
    protected void initTitleBar(View parent) {
        super.initTitleBar(parent);

        wifiNameView = (TextView) parent.findViewById(R.id.tv_wifi_name);
        arrowView = (TextView) parent.findViewById(R.id.tv_right_arrow);
        nickNameInput = (EditText) parent.findViewById(R.id.et_setting_wifi);

        parent.findViewById(R.id.rl_selection_icon).setOnClickListener(this);
        parent.findViewById(R.id.tv_save).setOnClickListener(this);

        // The views are bound above first because showEntry writes into them; filling them before
        // binding would hit null views.
        if (entry != null) {
            showEntry(entry);
        }
    }

    @Override
    public void onIconSelected(int position) {
        this.iconPosition = position;
        // The position is stored even when no drawable is found. The arrow's text is swapped for
        // the icon, sized to 40dp square, only when a drawable exists, since setCompoundDrawables
        // relies on preset bounds.
        int icon = SecurityIcons.getSecurityIcon(position);
        Drawable t = ResourcesCompat.getDrawable(getResources(), icon, getContext().getTheme());
        if (t != null) {
            t.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 40.0F), ScreenUtils.dp2px(getContext(), 40.0F));
            arrowView.setText("");
            arrowView.setCompoundDrawables(null, null, t, null);
        }
    }

    /**
     * A null entry is ignored. Otherwise it replaces the held entry, so a later save edits this
     * one.
     */
    public void showEntry(JxshEntry entry) {
        if (entry != null) {
            this.entry = entry;
            wifiNameView.setText(entry.wifi);
            nickNameInput.setText(entry.nick_name);
            onIconSelected(entry.iconPosition);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.security_edit_wifi);
    }

    @Override
    public EditWifiPresenter getAction() {
        return new JxshCommitPresenter(this);
    }

    @Override
    public void onEntrySaved(JxshEntry entry) {
        // 保存结果回调方法
        if (resultListener != null) {
            // The values come from the entry the presenter passes back. The page pops even when no
            // listener was given.
            resultListener.onWifiSaved(entry.iconPosition, entry.nick_name);
        }

        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selection_icon:
                // The picker gets this fragment as its listener and calls onIconSelected when
                // confirmed.
                addFragment(R.id.container, SelectionIconFragment.newInstance(this));
                break;
            case R.id.tv_save:
                // Nothing is saved without an entry. The held object itself is changed before the
                // presenter reports any result, so its new values stay on it even if saving fails.
                if (entry != null) {
                    entry.iconPosition = iconPosition;
                    entry.nick_name = nickNameInput.getText().toString();
                    action.saveEntry(entry);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_frag_edit_wifi;
    }
}
