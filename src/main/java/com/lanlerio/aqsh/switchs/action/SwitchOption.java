/*
 * Mutable holder for one requested switch change; SwitchPresenter reads only type and enabled, and
 * treats type 0 as the do-not flag.
 */
package com.lanlerio.aqsh.switchs.action;

public class SwitchOption {

    public int type;
    public int group;
    public int index;

    public boolean enabled;

    public int duration;

    public SwitchOption(int type, int group, int index, boolean enabled, int duration) {
        this.type = type;
        this.group = group;
        this.index = index;
        this.enabled = enabled;
        this.duration = duration;
    }
}
