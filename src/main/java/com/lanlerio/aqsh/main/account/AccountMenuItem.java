/*
 * Abstract base for account menu entries: each keeps the context and the title and icon resource
 * ids given to one of its constructors, and subclasses implement onSelect using getContext().
 */
package com.lanlerio.aqsh.main.account;

import android.content.Context;

public abstract class AccountMenuItem {

    private Context context;

    private int titleRes;

    private int stuidTitleRes;

    private int iconRes;

    AccountMenuItem(Context context, int titleRes, int stuidTitleRes, int iconRes) {
        this.context = context;
        this.titleRes = titleRes;
        this.stuidTitleRes = stuidTitleRes;
        this.iconRes = iconRes;
    }

    AccountMenuItem(Context context, int titleRes, int iconRes) {
        this(context, titleRes, titleRes, iconRes);
    }

    /**
     * Leaves iconRes at 0, which is what LogoutItem gets.
     */
    AccountMenuItem(Context context, int titleRes) {
        this(context, titleRes, titleRes, 0);
    }

    public abstract void onSelect();

    /**
     * The default type is 1, and LogoutItem overrides it to return 2.
     */
    public int getType(){
        return 1;
    }

    public Context getContext() {
        return context;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Falls back to stuidTitleRes only when titleRes is 0; both shorter constructors copy titleRes
     * into both fields, so only the four-argument one can make them differ.
     */
    public int getTitleRes() {
        return titleRes == 0 ? stuidTitleRes : titleRes;
    }
}
