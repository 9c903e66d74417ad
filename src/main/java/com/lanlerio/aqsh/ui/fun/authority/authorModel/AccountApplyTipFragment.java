/*
 * Shows a one-shot result dialog for an authorization request. The type given to newInstance picks
 * the icon, the two tip texts and the button label, and the nickname fills the heading. The OK
 * button only dismisses the dialog, and each time the view is built it also posts position 3
 * through UserDeviceListEvent.
 */
package com.lanlerio.aqsh.ui.fun.authority.authorModel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.ui.common.core.BaseDialogFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.dawoodwatches.R;

public class AccountApplyTipFragment extends BaseDialogFragment {
    /**
     * newInstance takes one of these three values as its type, and onViewCreated compares mType
     * against them; any other value leaves the layout's own icon and texts in place.
     */
    public static final int TYPE_ALLOW=0;
    public static final int TYPE_REFUSE=1;
    public static final int TYPE_REMOVE=2;
    private int mType;
    private String mNickname;
    @Override
    public int getLayoutId() {
        return R.layout.dialog_account_apply_tip;
    }

    /**
     * The type and nickname are assigned straight onto the new instance; no arguments Bundle is
     * used.
     */
    public static AccountApplyTipFragment newInstance(int type, String nickname) {
        AccountApplyTipFragment fragment1 = new AccountApplyTipFragment();
        fragment1.mType=type;
        fragment1.mNickname=nickname;
        return fragment1;

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView img = view.findViewById(R.id.head_img);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvTip1=view.findViewById(R.id.tv_tip);
        TextView tvTip2=view.findViewById(R.id.tv_tip1);
        TextView ok = view.findViewById(R.id.btn_ok);
        // The nickname is inserted into the authority_format_device format string exactly as it
        // was passed in, including when it is null.
        tvName.setText(getString(R.string.authority_format_device,mNickname));
        if (mType == AccountApplyTipFragment.TYPE_ALLOW) {
            img.setImageResource(R.drawable.icon_author_pass);
            tvTip1.setText(R.string.authority_allow_tip);
            tvTip2.setText(R.string.authority_allow_tip1);
            ok.setText(R.string.authority_use_now);
        } else if (mType == AccountApplyTipFragment.TYPE_REFUSE) {
            img.setImageResource(R.drawable.icon_author_refuse);
            tvTip1.setText(R.string.authority_refuse_tip);
            tvTip2.setText(R.string.authority_refuse_tip1);
            ok.setText(R.string.authority_know_yet);
        } else if (mType == AccountApplyTipFragment.TYPE_REMOVE) {
            tvTip1.setText(R.string.authority_remove_tip);
            tvTip2.setText(R.string.authority_remove_tip1);
            img.setImageResource(R.drawable.icon_author_cancle);
            ok.setText(R.string.authority_know_yet);
        }
        ok.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dismiss();
                  }
              }
        );
        // This is posted on every view creation, so building the view again posts it again.
        UserDeviceListEvent.sendPosition(3);
    }

    @Override
    public PageLifecycle getAction() {
        return null;
    }
}
