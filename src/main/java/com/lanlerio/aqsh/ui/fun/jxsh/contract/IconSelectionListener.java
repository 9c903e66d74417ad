/*
 * Callback that receives the grid position of the icon a user picked.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

public interface IconSelectionListener {

    void onIconSelected(int position);

}
