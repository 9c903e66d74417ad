/*
 * Describes a tab as a title plus four drawable resource ids, one per icon state.
 */
package com.lanlerio.common.tabLayout.listener;

import androidx.annotation.DrawableRes;

public interface TabEntity {

    String getTitle();

    @DrawableRes
    int getSelectedIcon();

    @DrawableRes
    int getSecondarySelectedIcon();

    @DrawableRes
    int getUnselectedIcon();

    @DrawableRes
    int getIndicatorIcon();
}
