// Stand-in for the Juphoon JC SDK: push module (no push service here).
package com.juphoon.cloud;

public class JCPush {
    private final JCClient client;

    private JCPush(JCClient client) {
        this.client = client;
    }

    public static JCPush create(JCClient client) {
        return new JCPush(client);
    }
}
