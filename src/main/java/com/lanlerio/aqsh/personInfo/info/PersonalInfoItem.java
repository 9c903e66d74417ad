/*
 * Describes one profile row, where ofType pairs a type code from PersonalInfoAdapter with the
 * string resource used as its label.
 */
package com.lanlerio.aqsh.personInfo.info;

import com.lanlerio.dawoodwatches.R;

public class PersonalInfoItem {

    public int type;

    public int labelRes;

    public static PersonalInfoItem ofType(int type) {
        PersonalInfoItem item = new PersonalInfoItem();
        item.type = type;

        // VERTICAL_SEPARATOR and any unknown code fall through to default and keep labelRes at 0,
        // the int default.
        switch (type) {
            case PersonalInfoAdapter.HEAD_IMAGE:
                item.labelRes = R.string.personal_info_act_txt_head_portrait;
                break;
            case PersonalInfoAdapter.ACCOUNT:
                item.labelRes = R.string.account;
                break;
            case PersonalInfoAdapter.NAME:
                item.labelRes = R.string.name;
                break;
            case PersonalInfoAdapter.GENDER:
                item.labelRes = R.string.gender;
                break;
            case PersonalInfoAdapter.PHONE:
                item.labelRes = R.string.phone;
                break;
            case PersonalInfoAdapter.EMAIL:
                item.labelRes = R.string.email;
                break;
            default:
                break;
        }
        return item;
    }



}
