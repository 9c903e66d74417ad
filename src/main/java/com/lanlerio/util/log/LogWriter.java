/*
 * Defines the calls LogDispatcher uses to feed writers, drop failed ones and retry connected ones.
 */
package com.lanlerio.util.log;

import android.content.Context;

public interface LogWriter {

    boolean init(Context context);

    boolean reconnect();

    boolean isReady();

    boolean isConnected();

    boolean isFailed();

    void kill();

    void write(String str);
}
