// Stand-in for the AnyThink (TopOn) ad SDK: the cache state of a placement. The stand-in holds no
// ad, so it is never ready.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean ready;

    public ATAdStatusInfo(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
