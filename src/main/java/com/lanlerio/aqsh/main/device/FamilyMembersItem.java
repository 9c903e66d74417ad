/*
 * Device menu entry that opens the family member page under the account route via openUrl when
 * clicked.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class FamilyMembersItem extends DeviceMenuItem {

    public FamilyMembersItem(Context context) {
        super(context, R.string.family_members, R.drawable.main_icon_device_family_member_normal);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://account/familyMember");
    }
}
