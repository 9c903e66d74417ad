/*
 * Refreshable page that can display a selected name.
 */
package com.lanlerio.aqsh.ui.fun.useLength;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface UseLengthItemView extends RefreshablePage {
   void showSelectedName(String selectedName);
}
