/*
 * Creates a row holder for an inflated view and fills it for a given position.
 */
package com.lanlerio.aqsh.adapter.old;

import android.view.View;

public interface ItemHolderFactory<T> {

    T createHolder(View view);

    void bind(T holder, int position);
}
