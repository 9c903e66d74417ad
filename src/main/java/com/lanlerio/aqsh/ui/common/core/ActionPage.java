/*
 * Page view contract with one extra performAction call.
 */
package com.lanlerio.aqsh.ui.common.core;

public interface ActionPage extends PageView {
    void performAction();
}
