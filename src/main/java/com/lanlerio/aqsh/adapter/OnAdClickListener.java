/*
 * Callback that receives one int argument when an ad click is reported.
 */
package com.lanlerio.aqsh.adapter;

public interface OnAdClickListener {
    void onAdClick(int i);
}
