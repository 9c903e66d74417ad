/*
 * Callback interface with a single no-argument call method.
 */
package com.lanlerio.aqsh.event;

public interface Callback2 {

    void call();
}
