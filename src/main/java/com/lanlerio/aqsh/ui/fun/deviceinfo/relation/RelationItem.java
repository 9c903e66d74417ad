/*
 * Describes one relation option: a numeric type, an icon drawable and a name string resource, plus
 * an optional free-text customName. ofType maps type codes to resources. fromName maps a display
 * name back to a type by comparing it with the current locale's strings, and keeps unmatched text
 * as a custom entry.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.relation;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class RelationItem {


    /**
     * The codes with their own resources are 1, 2, 3, 4, 7, 8, 9, 11, 14 and 15. Code 13 is used
     * for a custom relation.
     */
    public int type;
    public int iconRes;
    /**
     * Set only by fromName, for a name that matches no preset string.
     */
    public String customName;
    public int nameRes;

    /**
     * Any code without its own case keeps its number but gets the "other" icon and name. For
     * example, ofType(5) returns type 5 with icon_other and R.string.other, and ofType(13) does
     * the same with type 13.
     */
    public static RelationItem ofType(int type) {
        RelationItem item = new RelationItem();
        item.type = type;
        switch (type) {
            case 1:
                item.iconRes = R.drawable.icon_father;
                item.nameRes = R.string.father;
                break;
            case 2:
                item.iconRes = R.drawable.icon_mother;
                item.nameRes = R.string.mother;
                break;
            case 3:
                item.iconRes = R.drawable.icon_grandpa;
                item.nameRes = R.string.grandpa;
                break;
            case 4:
                item.iconRes = R.drawable.icon_grandma;
                item.nameRes = R.string.grandma;
                break;
            case 7:
                item.iconRes = R.drawable.icon_brother;
                item.nameRes = R.string.brother;
                break;
            case 8:
                item.iconRes = R.drawable.icon_sister;
                item.nameRes = R.string.sister;
                break;
            case 9:
                item.iconRes = R.drawable.icon_uncle;
                item.nameRes = R.string.uncle;
                break;
            case 11:
                item.iconRes = R.drawable.icon_aunt;
                item.nameRes = R.string.aunt;
                break;
            case 14:
                item.iconRes = R.drawable.icon_son;
                item.nameRes = R.string.son;
                break;
            case 15:
                item.iconRes = R.drawable.icon_daughter;
                item.nameRes = R.string.daughter;
                break;
            default:
                item.iconRes = R.drawable.icon_other;
                item.nameRes = R.string.other;
                break;
        }
        return item;
    }


    public RelationItem() {
    }

    /**
     * Stores the given values as they are, with no resource lookup, and leaves customName null.
     */
    public RelationItem(int type, int iconRes, int nameRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }


    /**
     * Matching is exact equality with the current locale's strings, so a name stored under another
     * language falls through to custom. For example, a name equal to getString(R.string.aunt)
     * yields type 11, while "Coach" yields type 13 with customName "Coach". A null name yields
     * type 13 with no customName.
     */
    public static RelationItem fromName(Context context, String name) {
        if (name == null) {
            return ofType(13);
        }
        if (context.getString(R.string.father).equals(name)) {
            return ofType(1);
        } else if (context.getString(R.string.mother).equals(name)) {
            return ofType(2);
        } else if (context.getString(R.string.grandpa).equals(name)) {
            return ofType(3);
        } else if (context.getString(R.string.grandma).equals(name)) {
            return ofType(4);
        } else if (context.getString(R.string.brother).equals(name)) {
            return ofType(7);
        } else if (context.getString(R.string.sister).equals(name)) {
            return ofType(8);
        } else if (context.getString(R.string.uncle).equals(name)) {
            return ofType(9);
        } else if (context.getString(R.string.aunt).equals(name)) {
            return ofType(11);
        } else if (context.getString(R.string.son).equals(name)) {
            return ofType(14);
        } else if (context.getString(R.string.daughter).equals(name)) {
            return ofType(15);
        } else {
            RelationItem item = ofType(13);
            item.customName = name;
            return item;
        }
    }

}
