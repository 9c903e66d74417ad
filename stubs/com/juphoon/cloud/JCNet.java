// Stand-in for the Juphoon JC SDK: network monitor. No network change is watched here; callbacks are only kept.
package com.juphoon.cloud;

import java.util.ArrayList;
import java.util.List;

public class JCNet {
    private static final JCNet INSTANCE = new JCNet();

    private final List<JCNetCallback> callbacks = new ArrayList<>();

    public static JCNet getInstance() {
        return INSTANCE;
    }

    public void addCallback(JCNetCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
}
